/*
 * Holds the version string used for the test-utils dependency coordinate.
 */
package io.appmetrica.gradle.kotlin_library

internal object BuildConfig {
  const val VERSION: String = "2.0.0-beta+128"
}
