/*
 * Gradle plugin that makes a project an Android library: it applies the Android library and
 * code-quality plugins, compiles Java and Kotlin for Java 8, and adds a test-utility dependency
 * whose version is taken from BuildConfig.VERSION.
 */
package io.appmetrica.gradle.android.plugins

import com.android.build.api.dsl.LibraryExtension
import com.android.build.gradle.LibraryPlugin
import io.appmetrica.gradle.android.codequality.AndroidCodeQualityPlugin
import io.appmetrica.gradle.android_library.BuildConfig
import org.gradle.api.JavaVersion
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.kotlin.dsl.apply
import org.gradle.kotlin.dsl.configure
import org.gradle.kotlin.dsl.dependencies
import org.gradle.kotlin.dsl.getValue
import org.gradle.kotlin.dsl.getting
import org.gradle.kotlin.dsl.withType
import org.jetbrains.kotlin.gradle.dsl.JvmTarget
import org.jetbrains.kotlin.gradle.tasks.KotlinCompile

class AndroidLibraryPlugin : Plugin<Project> {

    override fun apply(project: Project) = with(project) {
        apply<LibraryPlugin>()
        apply<AndroidCodeQualityPlugin>()
        // Must run after LibraryPlugin is applied, since configure<LibraryExtension> needs the
        // extension that plugin registers.
        configureJavaVersion(this, JavaVersion.VERSION_1_8)
        // getting looks up the existing testImplementation configuration and throws if it is
        // absent.
        val testImplementation by configurations.getting
        dependencies {
            testImplementation("io.appmetrica.gradle:android-test-utils:${BuildConfig.VERSION}")
        }
    }

    /**
     * Set targets for Java and Kotlin compilers
     */
    private fun configureJavaVersion(project: Project, version: JavaVersion) = with(project) {

        configure<LibraryExtension> {
            compileOptions {
                sourceCompatibility = version
                targetCompatibility = version
            }
        }

        // configureEach also covers KotlinCompile tasks registered later, so every Kotlin compile
        // gets this target.
        tasks.withType<KotlinCompile>().configureEach {
            compilerOptions {
                // VERSION_1_8 becomes "1.8" here, so Kotlin output matches the Java target set
                // above.
                jvmTarget.set(JvmTarget.fromTarget(version.toString()))
            }
        }
    }
}
