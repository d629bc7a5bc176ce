/*
 * Converts a javassist bytecode annotation into the API annotation, keeping only its type.
 */
package io.appmetrica.gradle.aarcheck.api.parser.javassist

import io.appmetrica.gradle.aarcheck.api.Annotation

internal object JavassistAnnotation {
    fun from(annotation: javassist.bytecode.annotation.Annotation): Annotation {
        return Annotation(
            type = JavassistType.from(annotation.typeName)
        )
    }
}
