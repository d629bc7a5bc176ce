/*
 * Gradle plugin that sets up a project as a Kotlin JVM library. It applies the java-library,
 * Kotlin and CodeQualityPlugin plugins, sets Java and Kotlin bytecode to version 11, and adds the
 * test-utils test dependency, whose version comes from BuildConfig.
 */
package io.appmetrica.gradle.common.plugins

import io.appmetrica.gradle.kotlin_library.BuildConfig
import org.gradle.api.JavaVersion
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.plugins.JavaLibraryPlugin
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.kotlin.dsl.configure
import org.gradle.kotlin.dsl.dependencies
import org.gradle.kotlin.dsl.getValue
import org.gradle.kotlin.dsl.getting
import org.gradle.kotlin.dsl.withType
import org.jetbrains.kotlin.gradle.dsl.JvmTarget
import org.jetbrains.kotlin.gradle.plugin.KotlinPluginWrapper
import org.jetbrains.kotlin.gradle.tasks.KotlinCompile

public class KotlinLibraryPlugin : Plugin<Project> {

    override fun apply(target: Project) {
        with(target) {
            apply { plugin(JavaLibraryPlugin::class.java) }
            apply { plugin(KotlinPluginWrapper::class.java) }
            apply { plugin(CodeQualityPlugin::class.java) }

            configureJavaVersion(JavaVersion.VERSION_11)

            // The java-library plugin creates testImplementation, so this lookup must come after
            // that plugin is applied, or it fails.
            val testImplementation by configurations.getting
            dependencies {
                testImplementation(
                    "io.appmetrica.gradle:test-utils:${BuildConfig.VERSION}"
                )
            }
        }
    }

    private fun Project.configureJavaVersion(version: JavaVersion) {
        extensions.configure<JavaPluginExtension> {
            sourceCompatibility = version
            targetCompatibility = version
        }

        tasks.withType<KotlinCompile>().configureEach {
            compilerOptions {
                // VERSION_11.toString() gives "11", which fromTarget maps to JvmTarget.JVM_11.
                // This keeps Kotlin output matching the Java compatibility set above.
                jvmTarget.set(JvmTarget.fromTarget(version.toString()))
            }
        }
    }
}
