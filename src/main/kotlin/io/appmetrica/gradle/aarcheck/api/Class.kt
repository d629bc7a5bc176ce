/*
 * Holds a class's declared modifiers, supertypes, fields and methods, and derives its qualified
 * name and whether it is anonymous.
 */
package io.appmetrica.gradle.aarcheck.api

data class Class(
    val modifier: AccessModifier,
    val type: ClassType,
    val packageName: String?,
    val name: String,
    val genericParameters: List<TypeParameter>,
    val superClass: Type?,
    val interfaces: List<Type>,
    val isSynthetic: Boolean,
    val isAbstract: Boolean,
    val isStatic: Boolean,
    val isFinal: Boolean,
    val fields: List<Field>,
    val methods: List<Method>
) {
    /**
     * With package "a.b" and name "C" this is "a.b.C"; a null package leaves just "C".
     */
    val fullName: String = (packageName?.let { "$it." } ?: "") + name

    // Anonymous classes get a numeric suffix after the last '$'
    val isAnonim: Boolean = name.substringAfterLast("$").toIntOrNull() != null
}
