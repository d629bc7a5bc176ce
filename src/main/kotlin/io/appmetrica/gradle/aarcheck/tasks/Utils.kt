package io.appmetrica.gradle.aarcheck.tasks

import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider

/**
 * Adds the dependencies lazily through configure and returns the same provider for chaining.
 */
fun <T : Task> TaskProvider<out T>.dependsOn(vararg tasks: TaskProvider<out Task>) = apply {
    configure { dependsOn(*tasks) }
}
