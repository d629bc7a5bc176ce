/*
 * Gradle action that makes whichever task it configures depend on one given codequality task
 * provider.
 */
package io.appmetrica.gradle.android.codequality

import org.gradle.api.Action
import org.gradle.api.Task
import org.gradle.api.tasks.TaskProvider

internal class DependsOnCodequalityTask(private val codequalityTask: TaskProvider<Task>) : Action<Task> {
    override fun execute(task: Task) {
        task.dependsOn(codequalityTask)
    }
}
