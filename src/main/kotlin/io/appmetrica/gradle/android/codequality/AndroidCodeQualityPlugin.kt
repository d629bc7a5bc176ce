package io.appmetrica.gradle.android.codequality

import com.android.build.api.variant.ApplicationAndroidComponentsExtension
import com.android.build.api.variant.Component
import com.android.build.api.variant.LibraryAndroidComponentsExtension
import com.android.build.api.variant.Variant
import com.android.build.gradle.AppPlugin
import com.android.build.gradle.LibraryPlugin
import io.appmetrica.gradle.common.plugins.CodeQualityPlugin
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.quality.Checkstyle
import org.gradle.api.plugins.quality.Pmd
import org.gradle.api.tasks.TaskProvider
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.configure
import org.gradle.kotlin.dsl.register
import org.gradle.kotlin.dsl.withType

class AndroidCodeQualityPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        project.apply<CodeQualityPlugin>()

        // withType also runs for plugins applied later, so the Android plugin may be applied
        // before or after this one.
        project.plugins.withType<LibraryPlugin> {
            project.configure<LibraryAndroidComponentsExtension> {
                onVariants {
                    configureForVariant(project, it)
                }
            }
        }
        project.plugins.withType<AppPlugin> {
            project.configure<ApplicationAndroidComponentsExtension> {
                onVariants {
                    configureForVariant(project, it)
                }
            }
        }
    }

    private fun configureForVariant(project: Project, variant: Variant) {
        val checkstyleTask = configureCheckstyle(project, variant)
        val pmdTask = configurePmd(project, variant)
        val codequalityTask = project.tasks.register(
            "codequality${variant.name.capitalize()}"
        ) {
            description = "codequality for ${variant.name} sources"
            dependsOn(checkstyleTask, pmdTask)
        }

        // named fails unless a task called "codequality" is registered by the time variants are
        // configured.
        project.tasks.named("codequality") {
            dependsOn(codequalityTask)
        }
    }

    private fun configureCheckstyle(project: Project, variant: Variant): TaskProvider<Checkstyle> {
        val variants = getAllVariants(variant)
        return project.tasks.register<Checkstyle>("checkstyle${variant.name.capitalize()}") {
            description = "checkstyle for ${variant.name} sources"
            // Components with no Java sources are dropped, so the task may end up with an empty
            // source set.
            source(variants.mapNotNull { it.sources.java?.all })
            exclude(DEFAULT_EXCLUDE_CLASSES)
        }
    }

    private fun configurePmd(project: Project, variant: Variant): TaskProvider<Pmd> {
        val variants = getAllVariants(variant)
        return project.tasks.register<Pmd>("pmd${variant.name.capitalize()}") {
            description = "pmd for ${variant.name} sources"
            source(variants.mapNotNull { it.sources.java?.all })
            exclude(DEFAULT_EXCLUDE_CLASSES)
        }
    }

    // the variant itself and its unit test component, if there is one
    private fun getAllVariants(variant: Variant): List<Component> = listOfNotNull(variant, variant.unitTest)

    companion object {

        // Ant-style patterns that skip generated R and BuildConfig classes in any package.
        internal val DEFAULT_EXCLUDE_CLASSES = listOf("**/R.java", "**/BuildConfig.java")
    }
}
