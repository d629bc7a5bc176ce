/*
 * Helpers that write a build.gradle, plus any extra files, into a new temp folder and then build,
 * evaluate and run that project in the same process through GradleHost.
 */
package io.appmetrica.gradle

import io.appmetrica.gradle.stubs.GradleHost
import org.gradle.api.Project
import java.io.File
import java.nio.file.Files

/** A new project directory holding [buildScript], built and evaluated as ./run does it. */
fun gradleProject(buildScript: String, files: Map<String, String> = emptyMap()): Project {
    val dir = Files.createTempDirectory("project").toFile()
    File(dir, "build.gradle").writeText(buildScript)
    // Keys are paths relative to the project folder, and any missing parent folders are created
    // first.
    files.forEach { (path, text) -> File(dir, path).apply { parentFile.mkdirs() }.writeText(text) }
    return GradleHost.project(dir)
}

fun Project.run(vararg tasks: String) = GradleHost.run(this, tasks.toList())

const val ANDROID_LIBRARY = """
    android { namespace 'com.example.lib'; compileSdk 34 }
"""
