@file:JvmName("ProjectExtensionsKt")

package io.appmetrica.gradle.extensions

import org.gradle.api.Project
import org.gradle.api.invocation.Gradle
import org.gradle.api.provider.Provider

/**
 * Looks up a property on the root project of this build and of each enclosing parent build,
 * falling back to the default when none defines it.
 */
fun Project.getPropertyFromParentProjects(name: String, default: String): String {
    var curGradle: Gradle? = gradle
    var curValue: String? = null
    while (curGradle != null) {
        // Later loop passes overwrite curValue, so the outermost build's value wins.
        curGradle.rootProject.findProperty(name)?.let { curValue = it.toString() }
        curGradle = curGradle.parent
    }
    return curValue ?: default
}

fun Project.detectAgpVersion(defaultVersion: String): String =
    getPropertyFromParentProjects("agp.version", defaultVersion)
fun Project.detectAgpVersion(defaultVersion: Provider<String>): String =
    detectAgpVersion(defaultVersion.get())
