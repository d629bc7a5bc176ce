/*
 * Describes one field: its owning class, access, type, annotations and static, final and synthetic
 * flags.
 */
package io.appmetrica.gradle.aarcheck.api

data class Field(
    val declaringClass: Class,
    val modifier: AccessModifier,
    val type: Type,
    val name: String,
    val annotations: List<Annotation>,
    val isSynthetic: Boolean,
    val isStatic: Boolean,
    val isFinal: Boolean,
)
