/*
 * An annotation on an API item, identified only by its type.
 */
package io.appmetrica.gradle.aarcheck.api

data class Annotation(val type: Type)
