// Stand-in for Gradle's `kotlin-dsl` plugin (shipped only inside a Gradle distribution): it brings
// what GradlePluginPlugin relies on, java-gradle-plugin and Kotlin JVM.
package org.gradle.kotlin.dsl.plugins.dsl

import org.gradle.api.Plugin
import org.gradle.api.Project

class KotlinDslPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        project.pluginManager.apply("java-gradle-plugin")
        project.pluginManager.apply("org.jetbrains.kotlin.jvm")
    }
}
