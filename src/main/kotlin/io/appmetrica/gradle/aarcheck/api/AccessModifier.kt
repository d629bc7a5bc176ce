package io.appmetrica.gradle.aarcheck.api

enum class AccessModifier(val keyword: String) {
    PUBLIC("public"),
    PROTECTED("protected"),
    PACKAGE_PRIVATE(""),
    PRIVATE("private");

    /** Public and protected members make up the API that other code can reach. */
    val isVisible: Boolean get() = this == PUBLIC || this == PROTECTED
}
