/*
 * Immutable description of one method or constructor of a Class. The derived paramString and
 * fullName are computed once, when the instance is built.
 */
package io.appmetrica.gradle.aarcheck.api

data class Method(val declaringClass: Class,
                  val modifier: AccessModifier,
                  val genericParameters: List<TypeParameter>,
                  val returnType: Type,
                  val name: String,
                  val params: List<MethodParam>,
                  val annotations: List<Annotation>,
                  val isConstructor: Boolean,
                  val isSynthetic: Boolean,
                  val isAbstract: Boolean,
                  val isStatic: Boolean,
                  val isFinal: Boolean,
                  val nativeSignature: String) {
    val paramString =  params.joinToString(", ") { it.type.fullName }
    /**
     * For name put with parameter types java.lang.String and int, this is put(java.lang.String,
     * int).
     */
    val fullName = "$name($paramString)"
}
