/*
 * Puts each Pmd task in verification, reads rules from pmd.xml under the extension's configDir,
 * and reports only priority 1 and 2 rules.
 */
package io.appmetrica.gradle.common.plugins

import org.gradle.api.plugins.quality.Pmd

internal class PmdTaskConfigurer(private val extension: CodeQualityExtension) : (Pmd) -> Unit {

    override fun invoke(pmd: Pmd) = with(pmd) {
        group = "verification"
        ruleSetFiles = extension.configDir.files("pmd.xml")
        rulesMinimumPriority.set(2)
    }
}
