/*
 * Gradle plugin that sets a project up as a Kotlin JVM library: it applies the Java library,
 * Kotlin and code quality plugins, then pins Java source and target compatibility and the Kotlin
 * JVM target to 1.8.
 */
package io.appmetrica.gradle.common.plugins

import org.gradle.api.JavaVersion
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.JavaLibraryPlugin
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.configure
import org.gradle.kotlin.dsl.withType
import org.jetbrains.kotlin.gradle.plugin.KotlinPluginWrapper
import org.jetbrains.kotlin.gradle.tasks.KotlinCompile

class KotlinLibrary : Plugin<Project> {

    override fun apply(target: Project) {
        // Applied before configureJavaVersion runs, so the JavaPluginExtension it configures is
        // registered first.
        target.apply<JavaLibraryPlugin>()
        target.apply<KotlinPluginWrapper>()
        target.apply<CodeQualityPlugin>()
        configureJavaVersion(target, JavaVersion.VERSION_1_8)
    }

    private fun configureJavaVersion(project: Project, version: JavaVersion) {
        // Falls back to the project convention when the extension is not registered
        project.configure<JavaPluginExtension> {
            sourceCompatibility = version
            targetCompatibility = version
        }
        // Also reaches KotlinCompile tasks registered later; jvmTarget takes the version's string
        // form, here "1.8".
        project.tasks.withType<KotlinCompile> {
            kotlinOptions.jvmTarget = version.toString()
        }
    }
}
