/*
 * Converts a javassist field into the API field of the given declaring class, reading its type,
 * modifiers and annotations from the field info.
 */
package io.appmetrica.gradle.aarcheck.api.parser.javassist

import io.appmetrica.gradle.aarcheck.api.Class
import io.appmetrica.gradle.aarcheck.api.Field

import javassist.CtField
import javassist.Modifier
import javassist.bytecode.AccessFlag
import javassist.bytecode.AnnotationsAttribute
import javassist.bytecode.SignatureAttribute

internal object JavassistField {
    fun from(clazz: Class, ctField: CtField): Field {
        // The generic signature keeps type arguments when present; otherwise the plain descriptor
        // is parsed into the same type signature form.
        val signature = SignatureAttribute.toTypeSignature(ctField.genericSignature ?: ctField.signature)
        return Field(
            declaringClass = clazz,
            modifier = Utils.getAccessModifier(ctField.modifiers),
            type = JavassistType.from(signature),
            name = ctField.name,
            annotations = listOfNotNull(
                ctField.fieldInfo.getAttribute(AnnotationsAttribute.invisibleTag) as AnnotationsAttribute?,
                ctField.fieldInfo.getAttribute(AnnotationsAttribute.visibleTag) as AnnotationsAttribute?
            ).flatMap {
                // Invisible annotations come before visible ones, and a field with neither
                // attribute gets an empty list.
                it.annotations.map(JavassistAnnotation::from)
            },
            isSynthetic = (ctField.modifiers and AccessFlag.SYNTHETIC) != 0, // Отсутствует в javassist.Modifiers
            isStatic = Modifier.isStatic(ctField.modifiers),
            isFinal = Modifier.isFinal(ctField.modifiers),
        )
    }
}
