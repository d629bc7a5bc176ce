/*
 * Converts a declared generic type parameter into TypeParameter with its class bound and interface
 * bounds.
 */
package io.appmetrica.gradle.aarcheck.api.parser.javassist

import io.appmetrica.gradle.aarcheck.api.TypeParameter
import javassist.bytecode.SignatureAttribute

object JavassistTypeParameter {
    fun from(type: SignatureAttribute.TypeParameter): TypeParameter {
        val name = type.name
        // With only interface bounds, as in <T extends Comparable<T>>, classBound is null and
        // java.lang.Object is reported instead.
        val classBound = type.classBound?.let { JavassistType.from(it) } ?: JavassistType.OBJECT
        val interfaceBound = type.interfaceBound.map { JavassistType.from(it) }
        return TypeParameter(
            name = name,
            extend = classBound,
            interfaces = interfaceBound,
        )
    }
}
