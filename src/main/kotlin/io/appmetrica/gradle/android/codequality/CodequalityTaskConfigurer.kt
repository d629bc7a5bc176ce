package io.appmetrica.gradle.android.codequality

import com.android.build.api.variant.Variant
import org.gradle.api.Action
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.plugins.quality.Checkstyle
import org.gradle.api.plugins.quality.Pmd
import org.gradle.api.tasks.TaskProvider

internal class CodequalityTaskConfigurer(
    private val variant: Variant,
    private val checkstyleTask: TaskProvider<Checkstyle>,
    private val pmdTask: TaskProvider<Pmd>,
    private val project: Project
) : Action<Task> {

    override fun execute(task: Task) {
        task.group = "verification"
        task.description = "Run codestyle analysis for ${variant.name} classes"
        // Also depends on the variant's lint task, found by name: variant "debug" gives
        // "lintDebug". named() throws if no such task exists.
        task.dependsOn(
            checkstyleTask,
            pmdTask,
            project.tasks.named("lint${variant.name.capitalize()}")
        )
    }
}
