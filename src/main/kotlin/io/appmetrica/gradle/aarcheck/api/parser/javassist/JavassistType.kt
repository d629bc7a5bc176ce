/*
 * Turns Javassist signature types or plain names into Type values split into package and simple
 * name. Class types keep their type arguments, array types become their component type with a
 * dimension, and other kinds such as primitives or type variables are kept by name only.
 */
package io.appmetrica.gradle.aarcheck.api.parser.javassist

import io.appmetrica.gradle.aarcheck.api.Type
import io.appmetrica.gradle.aarcheck.api.TypeArgument
import javassist.bytecode.SignatureAttribute
import javassist.bytecode.SignatureAttribute.ArrayType
import javassist.bytecode.SignatureAttribute.ClassType

object JavassistType {
    private fun createType(
        fullName: String,
        arguments: List<TypeArgument>,
        arrayDim: Int = 0,
    ): Type {
        // "java.lang.String" gives package "java.lang" and name "String", and a name without a dot
        // such as "int" gives a null package.
        val packageName = fullName
            .substringBeforeLast(".", "")
            .takeIf { it != "" }
        val className = fullName.substringAfterLast(".")
        return Type(
            packageName = packageName,
            name = className,
            arguments = arguments,
            arrayDim = arrayDim,
        )
    }

    /**
     * Used as the default class bound in JavassistTypeParameter.
     */
    val OBJECT = from("java.lang.Object")

    fun from(type: String): Type {
        return createType(type, emptyList())
    }

    fun from(type: ClassType): Type {
        val fullName = type.jvmTypeName()
        // Drops any text from the first "<" on, so the name is rebuilt with its arguments taken
        // from typeArguments, which is null when there are none.
        val className = fullName.substringBefore("<")
        val arguments = type.typeArguments?.map { JavassistTypeArgument.from(it) }.orEmpty()
        return createType(className, arguments)
    }

    fun from(type: ArrayType): Type {
        val innerType = from(type.componentType)
        // The dimension comes from the array type and replaces the component's arrayDim of 0.
        return innerType.copy(
            arrayDim = type.dimension,
        )
    }

    fun from(type: SignatureAttribute.Type): Type {
        return when (type) {
            is ClassType -> from(type)
            is ArrayType -> from(type)
            else -> createType(type.jvmTypeName(), emptyList())
        }
    }
}
