package io.appmetrica.gradle.codequality

/**
 * const values are inlined into callers, so changes need recompiling dependents.
 */
object BuildConfig {
    const val VERSION: String = "2.0.0-beta+128"
    const val KTLINT_VERSION: String = "0.43.2"
    const val PMD_VERSION: String = "7.20.0"
    const val CHECKSTYLE_VERSION: String = "8.11"
}
