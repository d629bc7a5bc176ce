/*
 * Turns a project into an Android library with Kotlin support, then sets Java source and target
 * compatibility and the Kotlin JVM target to the same Java 1.8 level.
 */
package io.appmetrica.gradle.android.plugins

import com.android.build.gradle.LibraryExtension
import com.android.build.gradle.LibraryPlugin
import org.gradle.api.JavaVersion
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.configure
import org.gradle.kotlin.dsl.withType
import org.jetbrains.kotlin.gradle.plugin.KotlinAndroidPluginWrapper
import org.jetbrains.kotlin.gradle.tasks.KotlinCompile

class AndroidLibrary : Plugin<Project> {

    override fun apply(project: Project) {
        // The Android library plugin must come first, because configureJavaVersion looks up the
        // LibraryExtension it registers.
        project.apply<LibraryPlugin>()
        project.apply<KotlinAndroidPluginWrapper>()
        project.configureJavaVersion(JavaVersion.VERSION_1_8)
    }

    private fun Project.configureJavaVersion(version: JavaVersion) {
        configure<LibraryExtension> {
            compileOptions {
                sourceCompatibility = version
                targetCompatibility = version
            }
        }
        tasks.withType<KotlinCompile> {
            // VERSION_1_8.toString() gives "1.8", the string form jvmTarget takes.
            kotlinOptions.jvmTarget = version.toString()
        }
    }
}
