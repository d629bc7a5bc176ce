/*
 * Task action that puts a task in the verification group and makes it depend on all Pmd tasks, so
 * running it runs every PMD check.
 */
package io.appmetrica.gradle.common.plugins

import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.plugins.quality.Pmd

internal class PmdDependsOnAction(private val project: Project) : Action<Task> {

    override fun execute(task: Task) {
        with(task) {
            group = "verification"
            description = "Run PMD analysis for all classes"
            dependsOn(project.tasks.withType(Pmd::class.java))
        }
    }
}
