/*
 * Writes a group of fields one by one through the serializer, ordered by the name provider's clear
 * field name rather than by input order, so the output is deterministic.
 */
package io.appmetrica.gradle.aarcheck.api

internal class FieldBodyGroupAppender(
    private val fields: List<Field>,
    private val serializer: ApiSerializer
) : (Appendable) -> Unit {

    override fun invoke(appendable: Appendable) {
        fields
            .sortedBy { field -> serializer.nameProvider.getClearFieldName(field) }
            .forEach { field -> serializer.appendField(appendable, field) }
    }
}
