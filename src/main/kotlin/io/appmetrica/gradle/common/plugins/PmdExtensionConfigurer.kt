/*
 * Sets PMD defaults: a fixed tool version, incremental analysis off, and the build fails when PMD
 * reports violations.
 */
package io.appmetrica.gradle.common.plugins

import org.gradle.api.plugins.quality.PmdExtension

internal object PmdExtensionConfigurer : (PmdExtension) -> Unit {

    override fun invoke(pmdExtension: PmdExtension) = with(pmdExtension) {
        toolVersion = "5.5.4"
        incrementalAnalysis.set(false)
        isIgnoreFailures = false
    }
}
