/*
 * Writes only a field's bare name, as used for each entry in an enum constant list.
 */
package io.appmetrica.gradle.aarcheck.api

internal object AppendEnumNameFunction : (Appendable, Field) -> Unit {
    override fun invoke(appendable: Appendable, field: Field) {
        appendable.append(field.name)
    }
}
