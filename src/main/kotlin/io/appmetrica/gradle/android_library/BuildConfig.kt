/*
 * Holds the version that pins the test-utility dependency in AndroidLibraryPlugin.
 */
package io.appmetrica.gradle.android_library

object BuildConfig {
    const val VERSION = "2.0.0-beta+123"
}
