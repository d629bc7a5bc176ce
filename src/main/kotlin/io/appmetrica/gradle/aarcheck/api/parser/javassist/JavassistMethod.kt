/*
 * Converts one Javassist behavior (a method, constructor or static initializer) of a class into
 * the program's Method model. The generic signature is parsed when present, otherwise the erased
 * descriptor. Type parameters, return type and parameters are then handed to
 * JavassistTypeParameter, JavassistType and JavassistMethodParams, and annotations to
 * JavassistAnnotation. Flags are read from the modifier bits.
 */
package io.appmetrica.gradle.aarcheck.api.parser.javassist

import io.appmetrica.gradle.aarcheck.api.Class
import io.appmetrica.gradle.aarcheck.api.Method
import javassist.CtBehavior
import javassist.Modifier
import javassist.bytecode.AccessFlag
import javassist.bytecode.AnnotationsAttribute
import javassist.bytecode.SignatureAttribute

object JavassistMethod {
    fun from(
        clazz: Class,
        ctBehavior: CtBehavior,
    ): Method {
        // A null genericSignature falls back to the plain descriptor, so non-generic behaviors
        // still parse; the same fallback string is kept as nativeSignature at the end.
        val signature = SignatureAttribute.toMethodSignature(ctBehavior.genericSignature ?: ctBehavior.signature)
        val accessModifier = Utils.getAccessModifier(ctBehavior.modifiers)
        val typeParameters = signature.typeParameters.map { JavassistTypeParameter.from(it) }
        val returnType = JavassistType.from(signature.returnType)
        // The static initializer is tested first, and constructors then get the JVM names
        // "<clinit>" and "<init>" instead of whatever ctBehavior.name returns for them.
        val name = when {
            ctBehavior.methodInfo.isStaticInitializer -> "<clinit>"
            ctBehavior.methodInfo.isConstructor -> "<init>"
            else -> ctBehavior.name
        }
        val params = JavassistMethodParams.from(ctBehavior)
        // Either attribute is null when absent and is dropped below; class-retention annotations
        // come before runtime ones in the result.
        val attributes = listOf(
            ctBehavior.methodInfo2.getAttribute(AnnotationsAttribute.invisibleTag) as AnnotationsAttribute?,
            ctBehavior.methodInfo2.getAttribute(AnnotationsAttribute.visibleTag) as AnnotationsAttribute?,
        )
        val annotations = attributes.filterNotNull()
            .flatMap { attribute ->
                attribute.annotations.map {
                    JavassistAnnotation.from(it)
                }
            }
        val isConstructor = ctBehavior.methodInfo.isConstructor
        // Synthetic is tested directly against the SYNTHETIC access-flag bit, while the other
        // flags use the Modifier helpers.
        val isSynthetic = (ctBehavior.modifiers and AccessFlag.SYNTHETIC) != 0
        val isAbstract = Modifier.isAbstract(ctBehavior.modifiers)
        val isStatic = Modifier.isStatic(ctBehavior.modifiers)
        val isFinal = Modifier.isFinal(ctBehavior.modifiers)

        return Method(
            declaringClass = clazz,
            modifier = accessModifier,
            genericParameters = typeParameters,
            returnType = returnType,
            name = name,
            params = params,
            annotations = annotations,
            isConstructor = isConstructor,
            isSynthetic = isSynthetic,
            isAbstract = isAbstract,
            isStatic = isStatic,
            isFinal = isFinal,
            nativeSignature = ctBehavior.genericSignature ?: ctBehavior.signature,
        )
    }
}
