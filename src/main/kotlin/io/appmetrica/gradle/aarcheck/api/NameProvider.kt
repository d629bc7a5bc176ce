/*
 * Resolves display names for classes, fields and methods through an optional MappingFile. Each
 * getClear method returns the mapped name, or the raw name when there is no mapping file or it
 * returns null. Each get method returns the raw name unchanged when the two match, and otherwise
 * puts the mapped name into the template.
 */
package io.appmetrica.gradle.aarcheck.api

import io.appmetrica.gradle.aarcheck.utils.MappingFile

private const val OBFUSCATED_NAME_TEMPLATE = "OBFUSCATED[%s]"

class NameProvider(private val mappingFile: MappingFile?) {

    fun getClearClassName(type: Type): String = mappingFile?.getClassName(type.fullName) ?: type.fullName

    fun getClassName(type: Type): String = getClearClassName(type).let {
        if (it == type.fullName) {
            it
        } else {
            // Example: raw name a.b mapped to com.x.Foo gives the template filled with com.x.Foo.
            String.format(OBFUSCATED_NAME_TEMPLATE, it)
        }
    }

    fun getClearClassName(clazz: Class): String = mappingFile?.getClassName(clazz.fullName) ?: clazz.fullName

    fun getClassName(clazz: Class): String = getClearClassName(clazz).let {
        if (it == clazz.fullName) {
            it
        } else {
            String.format(OBFUSCATED_NAME_TEMPLATE, it)
        }
    }

    /**
     * Field and method lookups pass the declaring class's mapped name, not its raw one. Method
     * lookups also pass nativeSignature.
     */
    fun getClearFieldName(field: Field): String = getClearClassName(field.declaringClass).let { declaringClass ->
        mappingFile?.getFieldName(declaringClass, field.name) ?: field.name
    }

    fun getFieldName(field: Field): String = getClearFieldName(field).let {
        if (it == field.name) {
            it
        } else {
            String.format(OBFUSCATED_NAME_TEMPLATE, it)
        }
    }

    fun getClearMethodName(method: Method): String = getClearClassName(method.declaringClass).let { declaringClass ->
        mappingFile?.getMethodName(declaringClass, method.name, method.nativeSignature) ?: method.name
    }

    fun getMethodName(method: Method): String = getClearMethodName(method).let {
        if (it == method.name) {
            it
        } else {
            String.format(OBFUSCATED_NAME_TEMPLATE, it)
        }
    }
}
