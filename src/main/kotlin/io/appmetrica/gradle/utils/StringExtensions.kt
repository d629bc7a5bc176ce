/*
 * Locale-independent String extensions that change only the first character's case; empty strings
 * come back unchanged.
 */
package io.appmetrica.gradle.utils

import java.util.Locale

internal object StringExtensions {

    /**
     * Titlecases the first character only when it is lowercase, so "abc" becomes "Abc" and "Abc"
     * is kept.
     */
    fun String.capitalize(): String = if (isNotEmpty()) {
        StringBuilder()
            .append(this[0].let { if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString() })
            .append(substring(1))
            .toString()
    } else {
        this
    }

    fun String.decapitalize(): String = if (isNotEmpty()) {
        StringBuilder()
            .append(this[0].lowercase(Locale.ROOT))
            .append(substring(1))
            .toString()
    } else {
        this
    }
}
