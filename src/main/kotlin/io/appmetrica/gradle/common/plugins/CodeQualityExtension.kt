package io.appmetrica.gradle.common.plugins

import org.gradle.api.file.DirectoryProperty
import org.gradle.api.provider.SetProperty

/**
 * Abstract, so Gradle must generate the property implementations.
 */
abstract class CodeQualityExtension {
    abstract val configDir: DirectoryProperty
    /**
     * A set, so duplicate exclude patterns collapse.
     */
    abstract val ktlintExcludes: SetProperty<String>
}
