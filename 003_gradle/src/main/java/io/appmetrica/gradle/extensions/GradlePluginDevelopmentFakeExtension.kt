/*
 * Declares plugins on the plugin development extension. The entry name is a camel-cased form of
 * the id, and the full id is prefixed with the project group.
 */
package io.appmetrica.gradle.extensions

import org.gradle.api.Project
import org.gradle.internal.deprecation.DeprecationLogger
import org.gradle.plugin.devel.GradlePluginDevelopmentExtension

abstract class GradlePluginDevelopmentFakeExtension(
    private val project: Project
) {

    private val gradlePlugin: GradlePluginDevelopmentExtension
        get() {
            val type = GradlePluginDevelopmentExtensionType()
            // Tries the extension by type first, then the legacy convention lookup with
            // deprecation warnings suppressed, and finally getByType, which throws if neither
            // produced one.
            return project.extensions.findByType(type)
                ?: ConventionPluginFinder(project).let { findPlugin ->
                    DeprecationLogger.whileDisabled(findPlugin)?.let { plugin ->
                        plugin as GradlePluginDevelopmentExtension
                    }
                }
                ?: project.extensions.getByType(type)
        }

    fun plugin(
        name: String,
        impl: String
    ) {
        // For example, "android.library" splits into android and library, becomes AndroidLibrary,
        // then androidLibrary.
        val normalizedName = name
            .split('.', '-')
            .joinToString("") { it.capitalize() }
            .decapitalize()
        gradlePlugin.plugins.create(normalizedName) {
            id = "${project.group}.$name"
            implementationClass = impl
        }
    }
}
