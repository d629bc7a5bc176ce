package io.appmetrica.gradle.plugins

import io.appmetrica.gradle.extensions.GradlePluginDevelopmentFakeExtension
import io.appmetrica.gradle.ktlint.KtLintPlugin
import io.appmetrica.gradle.tasks.ValidatePluginsClasses
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.ExtensionAware
import org.gradle.api.tasks.SourceSetContainer
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.register
import org.gradle.kotlin.dsl.the
import org.gradle.plugin.devel.GradlePluginDevelopmentExtension
import org.gradle.kotlin.dsl.plugins.dsl.KotlinDslPlugin

class GradlePluginPlugin : Plugin<Project> {

    override fun apply(target: Project) {
        // Must come first: Kotlin DSL applies java-gradle-plugin, which provides the extension,
        // main source set and validatePlugins task used below.
        target.apply {
            plugin(KotlinDslPlugin::class.java)
        }
        target.apply {
            plugin(KtLintPlugin::class.java)
        }
        (target.the<GradlePluginDevelopmentExtension>() as ExtensionAware).extensions.create(
            "gradle-plugin-fake-extension",
            GradlePluginDevelopmentFakeExtension::class.java
        )

        configureValidatePluginsTask(target)
    }

    private fun configureValidatePluginsTask(project: Project) {
        // Registration is lazy; this block runs only once something requests the task, such as the
        // dependsOn below.
        val validatePluginsClasses = project.tasks.register<ValidatePluginsClasses>("validatePluginsClasses") {
            group = "plugin development"
            // Mapping the lazy source set provider defers resolving main's output until the task
            // is configured.
            classes.setFrom(this.project.the<SourceSetContainer>().named("main").map { sourceSet ->
                sourceSet.output
            })
        }

        project.tasks.named("validatePlugins") {
            dependsOn(validatePluginsClasses)
        }
    }
}
