/*
 * Builds the parameter list of one behavior from its parsed signature. For an inner-class
 * constructor it first removes the implicit enclosing-instance parameter. Each remaining parameter
 * is then matched by position with annotations from both parameter-annotation attributes, and the
 * last one is marked as varargs when the behavior carries the varargs modifier.
 */
package io.appmetrica.gradle.aarcheck.api.parser.javassist

import io.appmetrica.gradle.aarcheck.api.MethodParam
import javassist.CtBehavior
import javassist.Modifier
import javassist.bytecode.ParameterAnnotationsAttribute
import javassist.bytecode.SignatureAttribute

object JavassistMethodParams {
    fun from(ctBehavior: CtBehavior): List<MethodParam> {
        val signature = SignatureAttribute.toMethodSignature(ctBehavior.genericSignature ?: ctBehavior.signature)
        val params = signature.parameterTypes
        // Both class-retention (invisible) and runtime (visible) parameter annotations are read.
        val paramAnnotations = listOfNotNull(
            ctBehavior.methodInfo2.getAttribute(ParameterAnnotationsAttribute.invisibleTag) as ParameterAnnotationsAttribute?,
            ctBehavior.methodInfo2.getAttribute(ParameterAnnotationsAttribute.visibleTag) as ParameterAnnotationsAttribute?,
        )
        // Constructors of inner classes take the enclosing instance as an implicit first parameter
        val firstParamIsParentClass =
            ctBehavior.methodInfo.isConstructor && params.isNotEmpty() && ctBehavior.declaringClass?.declaringClass?.name == params.first().jvmTypeName()
        // For example, a constructor (Outer, int) of a class declared inside Outer keeps only int,
        // and the indexes used below count from the kept list.
        val realParams = if (firstParamIsParentClass) params.drop(1) else params.toList()

        return realParams.mapIndexed { index, param ->
            val annotations = paramAnnotations.flatMap { it.annotations.getOrNull(index).orEmpty().toList() }
            // Only the last parameter can be varargs.
            val isVarArgs = Modifier.isVarArgs(ctBehavior.modifiers) && (index == realParams.lastIndex)
            val type = JavassistType.from(param)
            MethodParam(
                // A vararg parameter is described by its element type
                type = if (isVarArgs) {
                    // For example, String... appears as String[] with arrayDim 1 and is reported
                    // as String with arrayDim 0 and isVarArgs true.
                    type.copy(arrayDim = type.arrayDim - 1)
                } else {
                    type
                },
                annotations = annotations.map { annotation ->
                    JavassistAnnotation.from(
                        annotation,
                    )
                },
                isVarArgs = isVarArgs,
            )
        }
    }
}
