/*
 * Registers tasks lazily on the project and puts each task registered here into the "aar check"
 * group; it also offers a get-or-register helper for plain tasks.
 */
package io.appmetrica.gradle.aarcheck.tasks

import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider
import kotlin.reflect.KClass

class TaskManager(
    private val project: Project,
) {

    fun registerIfNotExists(
        name: String,
        createAction: TaskProvider<Task>.() -> Unit = {}
    ): TaskProvider<Task> {
        // If the name is already registered, the existing task is returned and createAction is
        // skipped, so only the first caller configures it.
        return if (project.tasks.names.contains(name)) {
            project.tasks.named(name)
        } else {
            register<Task>(name) {}.also(createAction)
        }
    }

    inline fun <reified T : Task> register(
        name: String,
        noinline configuration: T.() -> Unit = {},
    ): TaskProvider<T> = register(name, T::class, configuration)

    fun <T : Task> register(
        name: String,
        type: KClass<T>,
        configuration: T.() -> Unit = {},
    ): TaskProvider<T> = project.tasks.register(name, type.java) {
        // The group is set before the caller's block, so that block can override it.
        group = GROUP_NAME
        configuration()
    }

    companion object {
        const val GROUP_NAME = "aar check"
    }
}
