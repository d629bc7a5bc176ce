package io.appmetrica.gradle.android.codequality

import com.android.build.api.artifact.MultipleArtifact
import com.android.build.api.variant.Component
import com.android.build.api.variant.Variant
import org.gradle.api.plugins.quality.Checkstyle

internal class CheckstyleConfigurer(
    private val variant: Variant,
    private val variants: List<Component>
) : (Checkstyle) -> Unit {
    override fun invoke(checkstyle: Checkstyle) {
        checkstyle.description = "Run Checkstyle analysis for ${variant.name} classes"
        val project = checkstyle.project
        // One file collection wraps each component's all-classes-dirs artifact.
        checkstyle.classpath = project.files(variants.map{ it.artifacts.getAll(MultipleArtifact.ALL_CLASSES_DIRS) })
        checkstyle.source(variants.map { it.sources.java.all })
        checkstyle.exclude(AndroidCodeQualityPlugin.DEFAULT_EXCLUDE_CLASSES)
    }
}
