/*
 * Generic type argument: a wildcard character plus a nullable Type.
 */
package io.appmetrica.gradle.aarcheck.api

data class TypeArgument(val wildcard: Char, val type: Type?)
