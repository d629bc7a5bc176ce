/*
 * Sets up a project for writing Gradle plugins: applies the Kotlin DSL and code-quality plugins
 * and attaches the extension behind the plugin(name, impl) shortcut. It also adds a
 * class-validation task that the standard validatePlugins task depends on, and pins Java and
 * Kotlin compilation to Java 11.
 */
package io.appmetrica.gradle.plugins

import io.appmetrica.gradle.common.plugins.CodeQualityPlugin
import io.appmetrica.gradle.extensions.GradlePluginDevelopmentFakeExtension
import io.appmetrica.gradle.tasks.ValidatePluginsClasses
import org.gradle.api.JavaVersion
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.ExtensionAware
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.api.tasks.SourceSetContainer
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.configure
import org.gradle.kotlin.dsl.create
import org.gradle.kotlin.dsl.register
import org.gradle.kotlin.dsl.the
import org.gradle.kotlin.dsl.withType
import org.gradle.plugin.devel.GradlePluginDevelopmentExtension
import org.gradle.kotlin.dsl.plugins.dsl.KotlinDslPlugin
import org.jetbrains.kotlin.gradle.dsl.JvmTarget
import org.jetbrains.kotlin.gradle.tasks.KotlinCompile

class GradlePluginPlugin : Plugin<Project> {

    override fun apply(target: Project) {

        // The Kotlin DSL plugin applies java-gradle-plugin, so GradlePluginDevelopmentExtension
        // and validatePlugins exist for the steps below.
        target.apply<KotlinDslPlugin>()
        target.apply<CodeQualityPlugin>()
        (target.the<GradlePluginDevelopmentExtension>() as ExtensionAware).extensions
            .create<GradlePluginDevelopmentFakeExtension>("gradle-plugin-fake-extension")


        configureValidatePluginsTask(target)
        configureJavaVersion(target, JavaVersion.VERSION_11)
    }

    private fun configureValidatePluginsTask(project: Project) {
        val validatePlugins = project.tasks.register<ValidatePluginsClasses>("validatePluginsClasses") {
            group = "plugin development"
            // Mapping the source set provider keeps this lazy: the main output is resolved only
            // when the task needs it.
            classes.setFrom(project.the<SourceSetContainer>().named("main").map { it.output })
        }
        // named() throws if validatePlugins is absent, so this call must follow the plugin
        // application above.
        project.tasks.named("validatePlugins").configure { dependsOn(validatePlugins) }
    }

    private fun configureJavaVersion(project: Project, version: JavaVersion) {
        project.configure<JavaPluginExtension> {
            sourceCompatibility = version
            targetCompatibility = version
        }

        project.tasks.withType<KotlinCompile>().configureEach {
            compilerOptions {
                // VERSION_11.toString() gives "11", which fromTarget turns into the matching
                // Kotlin JVM target.
                jvmTarget.set(JvmTarget.fromTarget(version.toString()))
            }
        }
    }
}
