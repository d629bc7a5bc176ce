package io.appmetrica.gradle.aarcheck.api

private val NULLABLE_ANNOTATIONS = listOf(
    "androidx.annotation.Nullable",
    "org.jetbrains.annotations.Nullable",
)

private val NONNULL_ANNOTATIONS = listOf(
    "androidx.annotation.NonNull",
    "org.jetbrains.annotations.NotNull",
)

private val NOT_PRINT_PACKAGES = listOf(
    "java.lang"
)

// Appends every item with the appender, putting the delimiter between items but not after the last one.
internal fun <T> Appendable.appendList(
    list: List<T>,
    delimiter: String,
    appender: Appendable.(T) -> Unit
): Appendable {
    // An empty list appends nothing, and a single item gets no delimiter.
    list.forEachIndexed { index, item ->
        this.appender(item)
        if (index != list.lastIndex) {
            this.append(delimiter)
        }
    }
    return this
}

internal fun Appendable.appendTab(n: Int = 1): Appendable {
    // A tab is four spaces, so n = 2 writes eight.
    append("    ".repeat(n))
    return this
}

internal fun Appendable.newLine(): Appendable {
    append("\n")
    return this
}
