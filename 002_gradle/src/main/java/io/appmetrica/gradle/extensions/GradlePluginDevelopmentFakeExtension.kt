package io.appmetrica.gradle.extensions

import io.appmetrica.gradle.utils.StringExtensions
import org.gradle.api.Project
import org.gradle.kotlin.dsl.the
import org.gradle.plugin.devel.GradlePluginDevelopmentExtension

abstract class GradlePluginDevelopmentFakeExtension(private val project: Project) {
    private val gradlePlugin: GradlePluginDevelopmentExtension
        get() = project.the<GradlePluginDevelopmentExtension>()

    fun plugin(name: String, impl: String) {
        // "foo.bar-baz" -> "fooBarBaz"
        val fixedName = StringExtensions.decapitalize(
            name.split('.', '-').joinToString("") { StringExtensions.capitalize(it) }
        )
        // Registered under the camel-cased name, while the id keeps the raw name, e.g. group "a.b"
        // and name "foo.bar" give id "a.b.foo.bar".
        gradlePlugin.plugins.create(fixedName) {
            id = "${project.group}.$name"
            implementationClass = impl
        }
    }
}
