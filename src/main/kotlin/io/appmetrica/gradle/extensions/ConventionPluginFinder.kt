package io.appmetrica.gradle.extensions

import org.gradle.api.Project
import org.gradle.internal.Factory
import org.gradle.plugin.devel.GradlePluginDevelopmentExtension

class ConventionPluginFinder(
    private val project: Project
) : Factory<Any?> {

    /**
     * Returns null when getConvention is absent or returns null; otherwise findPlugin's result,
     * possibly null.
     */
    override fun create(): Any? {
        // Finds the plugin convention through reflection, since getConvention may be absent from the project class
        val getConventionMethod = project::class.java.methods.find { it.name == "getConvention" } ?: return null
        val convention = getConventionMethod(project) ?: return null

        // Throws if the convention class has no findPlugin method.
        val getPluginMethod = convention::class.java.getMethod("findPlugin", Class::class.java)
        return getPluginMethod(convention, GradlePluginDevelopmentExtension::class.java)
    }
}
