/*
 * Converts a Javassist type argument to the API form, keeping its wildcard kind and mapping any
 * type.
 */
package io.appmetrica.gradle.aarcheck.api.parser.javassist

import io.appmetrica.gradle.aarcheck.api.TypeArgument
import javassist.bytecode.SignatureAttribute

object JavassistTypeArgument {
    fun from(type: SignatureAttribute.TypeArgument): TypeArgument {
        // A null type, as for an unbounded wildcard, stays null.
        return TypeArgument(
            wildcard = type.kind,
            type = type.type?.let { JavassistType.from(it) },
        )
    }
}
