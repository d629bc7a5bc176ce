/*
 * Registers a plugin entry in the Gradle plugin-development extension from a short id suffix and
 * an implementation class name, using the camel-cased suffix as the entry name.
 */
package io.appmetrica.gradle.extensions

import io.appmetrica.gradle.utils.StringExtensions.capitalize
import io.appmetrica.gradle.utils.StringExtensions.decapitalize
import org.gradle.api.Project
import org.gradle.kotlin.dsl.the
import org.gradle.plugin.devel.GradlePluginDevelopmentExtension

abstract class GradlePluginDevelopmentFakeExtension(private val project: Project) {
    private val gradlePlugin: GradlePluginDevelopmentExtension
        get() = project.the<GradlePluginDevelopmentExtension>()

    fun plugin(name: String, impl: String) {
        // "foo.bar-baz" -> "fooBarBaz"
        val fixedName = name.split('.', '-').joinToString("") { it.capitalize() }.decapitalize()
        gradlePlugin.plugins.create(fixedName) {
            // With group "a.b" and name "x-y", the id becomes "a.b.x-y" while the entry is named
            // "xY".
            id = "${project.group}.$name"
            implementationClass = impl
        }
    }
}
