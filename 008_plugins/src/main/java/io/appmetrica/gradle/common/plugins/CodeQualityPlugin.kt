package io.appmetrica.gradle.common.plugins

import io.appmetrica.gradle.ktlint.KtLintPlugin
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.plugins.quality.Checkstyle
import org.gradle.api.plugins.quality.CheckstyleExtension
import org.gradle.api.plugins.quality.CheckstylePlugin
import org.gradle.api.plugins.quality.Pmd
import org.gradle.api.plugins.quality.PmdExtension
import org.gradle.api.plugins.quality.PmdPlugin
import org.gradle.api.tasks.TaskProvider
import org.gradle.kotlin.dsl.configure

class CodeQualityPlugin : Plugin<Project> {

    companion object {
        const val CODEQUALITY_TASK_GROUP = "verification"
        const val EXTENSION_NAME = "codequality"
        const val DEFAULT_CONFIG_DIR = "codequality"
        const val CHECKSTYLE_VERSION = "8.11"
        const val PMD_VERSION = "5.5.4"
    }

    override fun apply(target: Project) {
        target.apply {
            plugin(CheckstylePlugin::class.java)
        }

        target.apply {
            plugin(PmdPlugin::class.java)
        }

        target.apply {
            plugin(KtLintPlugin::class.java)
        }

        val extension = target.extensions.create(EXTENSION_NAME, CodeQualityExtension::class.java)
        // A convention is used only when the build script sets no configDir, so every subproject
        // defaults to one shared directory at the root.
        extension.configDir.convention(target.rootProject.layout.projectDirectory.dir(DEFAULT_CONFIG_DIR))

        val checkstyleTask = configureCheckstyle(target, extension)
        val pmdTask = configurePmd(target, extension)

        val codequalityTask = target.tasks.register("codequality") {
            group = CODEQUALITY_TASK_GROUP
            description = "Run codestyle analysis for all classes"
            dependsOn(checkstyleTask, pmdTask, target.tasks.named("ktlintCheck"))
        }

        target.tasks.named("check") {
            // After this, running check also runs all three analyses.
            dependsOn(codequalityTask)
        }
    }

    private fun configureCheckstyle(project: Project, extension: CodeQualityExtension): TaskProvider<Task> {
        project.configure<CheckstyleExtension> {
            toolVersion = CHECKSTYLE_VERSION
            configDirectory.set(extension.configDir)
            showViolations = true
            // With failures not ignored, any violation fails the build.
            isIgnoreFailures = false
        }

        project.tasks.withType(Checkstyle::class.java) {
            group = CODEQUALITY_TASK_GROUP
        }

        return project.tasks.register("checkstyle") {
            group = CODEQUALITY_TASK_GROUP
            description = "Run Checkstyle analysis for all classes"
            dependsOn(project.tasks.withType(Checkstyle::class.java))
        }
    }

    private fun configurePmd(project: Project, extension: CodeQualityExtension): TaskProvider<Task> {
        project.configure<PmdExtension> {
            toolVersion = PMD_VERSION
            isIgnoreFailures = false
        }

        // PMD rules are read from the shared code quality config directory
        project.tasks.withType(Pmd::class.java) {
            group = CODEQUALITY_TASK_GROUP
            ruleSetFiles = project.files(extension.configDir.file("pmd.xml"))
            // Clearing the built-in rule sets leaves pmd.xml as the only source of rules.
            ruleSets = emptyList()
        }

        return project.tasks.register("pmd") {
            group = CODEQUALITY_TASK_GROUP
            description = "Run PMD analysis for all classes"
            dependsOn(project.tasks.withType(Pmd::class.java))
        }
    }
}
