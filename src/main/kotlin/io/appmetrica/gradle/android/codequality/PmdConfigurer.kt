/*
 * Configures a PMD task for one variant over the Java sources of all given components. Only .java
 * files are kept, and the default class patterns are excluded.
 */
package io.appmetrica.gradle.android.codequality

import com.android.build.api.variant.Component
import com.android.build.api.variant.Variant
import org.gradle.api.plugins.quality.Pmd

internal class PmdConfigurer(
    private val variant: Variant,
    private val variants: List<Component>
) : (Pmd) -> Unit {
    override fun invoke(pmd: Pmd) {
        pmd.description = "Run PMD analysis for ${variant.name} classes"
        // mapNotNull skips components whose Java sources are null.
        pmd.source(variants.mapNotNull { it.sources.java?.all })
        pmd.include("**/*.java")
        pmd.exclude(AndroidCodeQualityPlugin.DEFAULT_EXCLUDE_CLASSES)
    }
}
