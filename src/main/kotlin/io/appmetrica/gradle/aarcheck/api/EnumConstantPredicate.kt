/*
 * Identifies enum constants: fields that are both final and static and whose declared type has the
 * same full name as the enum class given at construction.
 */
package io.appmetrica.gradle.aarcheck.api

internal class EnumConstantPredicate(private val clazz: Class) : (Field) -> Boolean {

    override fun invoke(field: Field): Boolean {
        val type = field.type
        return field.isFinal && field.isStatic && type.fullName == clazz.fullName
    }
}
