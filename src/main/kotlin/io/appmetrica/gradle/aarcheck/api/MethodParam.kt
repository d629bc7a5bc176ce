/*
 * Describes one method parameter: its type, annotations and vararg flag.
 */
package io.appmetrica.gradle.aarcheck.api

data class MethodParam(val type: Type, val annotations: List<Annotation>, val isVarArgs: Boolean)
