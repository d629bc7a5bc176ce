/*
 * Writes a group of methods one by one through the serializer, in a deterministic order that does
 * not depend on input order.
 */
package io.appmetrica.gradle.aarcheck.api

internal class MethodBodyGroupAppender(
    private val methods: List<Method>,
    private val serializer: ApiSerializer
) : (Appendable) -> Unit {

    override fun invoke(appendable: Appendable) {
        methods
            .sortedBy { method -> "${serializer.nameProvider.getClearMethodName(method)}(${method.paramString})" }
            .forEach { method -> serializer.appendMethod(appendable, method) }
    }
}
