/*
 * Writes all of an enum's constant names on one tab-indented line, comma-separated and sorted by
 * name, so declaration order does not change the output.
 */
package io.appmetrica.gradle.aarcheck.api

internal class EnumValuesAppender(val enumValues: List<Field>) : (Appendable) -> Unit {
    override fun invoke(appendable: Appendable) {
        appendable
            .appendTab()
            .appendList(
                enumValues.sortedBy { it.name },
                ", ",
                AppendEnumNameFunction
            )
            .newLine()
    }
}
