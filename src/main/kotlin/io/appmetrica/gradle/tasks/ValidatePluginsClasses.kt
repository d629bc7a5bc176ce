/*
 * Fails the task when any plugin declared in the Gradle plugin development extension has no
 * matching compiled class among the inputs. Class file paths become dotted names. The extension is
 * found by type first, then through a reflective legacy convention lookup, then by getByType. Each
 * plugin's implementation class is then checked against those names.
 */
package io.appmetrica.gradle.tasks

import org.gradle.api.DefaultTask
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.reflect.TypeOf
import org.gradle.api.tasks.IgnoreEmptyDirectories
import org.gradle.api.tasks.InputFiles
import org.gradle.api.tasks.PathSensitive
import org.gradle.api.tasks.PathSensitivity
import org.gradle.api.tasks.SkipWhenEmpty
import org.gradle.api.tasks.TaskAction
import org.gradle.internal.Factory
import org.gradle.internal.deprecation.DeprecationLogger
import org.gradle.plugin.devel.GradlePluginDevelopmentExtension

abstract class ValidatePluginsClasses : DefaultTask() {

    /**
     * With no class files, or only empty directories, the task is skipped instead of run.
     */
    @get:InputFiles
    @get:SkipWhenEmpty
    @get:IgnoreEmptyDirectories
    @get:PathSensitive(PathSensitivity.RELATIVE)
    abstract val classes: ConfigurableFileCollection

    @TaskAction
    fun validate() {
        // Canonical paths are absolute, so /p/build/classes/com/a/P.class becomes
        // .p.build.classes.com.a.P, and the check below therefore matches by suffix.
        val classesNames = classes.asFileTree.map {
            it.canonicalPath
                .replace("/", ".")
                .removeSuffix(".class")
        }
        val extensionType = object : TypeOf<GradlePluginDevelopmentExtension>() {}
        val pluginsExtension = project.extensions.findByType(extensionType)
            ?: run {
                // Legacy lookup through the project convention, resolved reflectively
                val findPlugin = Factory<Any?> {
                    // If no getConvention method exists, this yields null and the final getByType
                    // lookup runs.
                    project::class.java.methods.firstOrNull { it.name == "getConvention" }
                        ?.invoke(project)
                        ?.let { convention ->
                            convention::class.java.getMethod("findPlugin", Class::class.java)
                                .invoke(convention, GradlePluginDevelopmentExtension::class.java)
                        }
                }
                // The reflective lookup runs with deprecation warnings suppressed.
                DeprecationLogger.whileDisabled(findPlugin)?.let { plugin ->
                    plugin as GradlePluginDevelopmentExtension
                }
            }
            ?: project.extensions.getByType(extensionType)

        for (plugin in pluginsExtension.plugins) {
            // For example, com.a.P matches .p.build.classes.com.a.P.
            if (classesNames.none { it.endsWith(plugin.implementationClass) }) {
                throw IllegalStateException("Not found implementation class ${plugin.implementationClass} for plugin ${plugin.id}")
            }
        }
    }
}
