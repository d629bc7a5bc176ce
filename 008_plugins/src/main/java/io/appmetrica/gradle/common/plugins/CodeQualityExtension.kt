/*
 * Gradle extension exposing one directory property, which Gradle implements on creation.
 */
package io.appmetrica.gradle.common.plugins

import org.gradle.api.file.DirectoryProperty

abstract class CodeQualityExtension {
    abstract val configDir: DirectoryProperty
}
