package io.appmetrica.gradle.common.plugins

import io.appmetrica.gradle.codequality.BuildConfig
import io.gitlab.arturbosch.detekt.DetektPlugin
import io.gitlab.arturbosch.detekt.extensions.DetektExtension
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.attributes.Bundling
import org.gradle.api.plugins.quality.Checkstyle
import org.gradle.api.plugins.quality.CheckstylePlugin
import org.gradle.api.plugins.quality.Pmd
import org.gradle.api.plugins.quality.PmdExtension
import org.gradle.api.plugins.quality.PmdPlugin
import org.gradle.api.tasks.JavaExec
import org.gradle.api.tasks.TaskProvider
import org.gradle.api.plugins.quality.CheckstyleExtension
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.configure
import org.gradle.kotlin.dsl.create
import org.gradle.kotlin.dsl.creating
import org.gradle.kotlin.dsl.dependencies
import org.gradle.kotlin.dsl.getValue
import org.gradle.kotlin.dsl.named
import org.gradle.kotlin.dsl.register
import org.gradle.kotlin.dsl.withType

/**
 * Настраивает analysis codestyle
 *  1. checkstyle
 *  2. pmd
 *  3. detekt
 *  4. ktlint
 */
class CodeQualityPlugin : Plugin<Project> {
    override fun apply(target: Project) {
        // The plugins go on first so their extensions exist before the configure calls below.
        target.apply<CheckstylePlugin>()
        target.apply<PmdPlugin>()
        target.apply<DetektPlugin>()
        val extension = target.extensions.create<CodeQualityExtension>(EXTENSION_NAME).apply {
            // Defaults to "codequality" in the root project; a project can override it.
            configDir.convention(target.rootProject.layout.projectDirectory.dir("codequality"))
        }
        // The order of this list does not set the run order, because dependsOn only makes all four
        // run before "codequality".
        val codequalityTasks = listOf(
            target.configureCheckstyle(extension),
            target.configureDetekt(extension),
            target.configurePmd(extension),
            target.configureKtLint(extension),
        )
        val codequalityTask = target.tasks.register("codequality") {
            group = CODEQUALITY_TASK_GROUP
            description = "Run codestyle analysis for all classes"
            dependsOn(codequalityTasks)
        }

        // Hooks all four checks into "check"; this throws if no task named "check" exists yet.
        target.tasks.named("check") {
            dependsOn(codequalityTask)
        }
    }

    /**
     * This relies on DetektPlugin, applied in apply, having registered a task named "detekt",
     * since named fails when no such task exists.
     */
    private fun Project.configureDetekt(extension: CodeQualityExtension): TaskProvider<out Task> {
        extensions.configure<DetektExtension> {
            // With this false, detekt does not merge its built-in default config with the given
            // file.
            buildUponDefaultConfig = false

            // A missing detekt.yml is skipped rather than handed to detekt; pmd.xml below has no
            // such check.
            config.from(extension.configDir.files("detekt.yml").filter { it.exists() })
        }
        return tasks.named("detekt")
    }

    private fun Project.configureCheckstyle(extension: CodeQualityExtension): TaskProvider<Task> {
        extensions.configure<CheckstyleExtension> {
            toolVersion = BuildConfig.CHECKSTYLE_VERSION
            configDirectory.set(extension.configDir)
            isShowViolations = true
            isIgnoreFailures = false
        }

        tasks.withType<Checkstyle> {
            group = CODEQUALITY_TASK_GROUP
        }

        return tasks.register("checkstyle") {
            group = CODEQUALITY_TASK_GROUP
            description = "Run Checkstyle analysis for all classes"
            dependsOn(tasks.withType<Checkstyle>())
        }
    }

    private fun Project.configurePmd(extension: CodeQualityExtension): TaskProvider<Task> {
        extensions.configure<PmdExtension> {
            toolVersion = BuildConfig.PMD_VERSION
            isIgnoreFailures = false
            isConsoleOutput = true

            // Every run re-analyses all sources instead of reusing PMD's cache.
            incrementalAnalysis.set(false)

            // PMD priorities run from 1 (most severe) to 5, so only violations of priority 1–3 are
            // reported.
            rulesMinimumPriority.set(3)
            ruleSetFiles = extension.configDir.files("pmd.xml")
        }

        tasks.withType<Pmd> {
            group = CODEQUALITY_TASK_GROUP
        }

        return tasks.register("pmd") {
            group = CODEQUALITY_TASK_GROUP
            description = "Run PMD analysis for all classes"
            dependsOn(tasks.withType<Pmd>())
        }
    }

    private fun Project.configureKtLint(extension: CodeQualityExtension): TaskProvider<out Task> {
        val ktlint by configurations.creating
        dependencies {
            ktlint("com.pinterest:ktlint:${BuildConfig.KTLINT_VERSION}") {
                attributes {
                    attribute(Bundling.BUNDLING_ATTRIBUTE, objects.named<Bundling>("external"))
                }
            }
            ktlint("io.appmetrica.gradle:codequality-rules:${BuildConfig.VERSION}")
        }

        return tasks.register<JavaExec>("ktlintCheck") {
            group = CODEQUALITY_TASK_GROUP
            description = "Check Kotlin code style"
            classpath = ktlint
            mainClass.set("com.pinterest.ktlint.Main")

            // The report path is resolved from buildDirectory when the task is configured. The
            // patterns are relative to the working directory, which for JavaExec defaults to the
            // project directory, and a "!" prefix turns a pattern into an exclusion.
            args(
                "--reporter=html,output=${layout.buildDirectory.get().asFile.resolve("reports/ktlint.html").absolutePath}",
                "--reporter=plain",
                "src/**/*.kt",
                "**.kts",
                "!**/build/**",
                "!**/src/*/resources/**"
            )

            args(
                *extension.ktlintExcludes.get().map { "!$it" }.toTypedArray()
            )
        }
    }

    companion object {
        private const val EXTENSION_NAME = "codequality"
        const val CODEQUALITY_TASK_GROUP = "verification"
    }
}
