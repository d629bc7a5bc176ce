/*
 * Resolves properties by walking from the current build up through its parent builds.
 */
@file:JvmName("ProjectExtensionsKt")

package io.appmetrica.gradle.extensions

import org.gradle.api.Project
import org.gradle.api.invocation.Gradle
import org.gradle.api.provider.Provider

internal fun Project.getPropertyFromParentProjects(
    name: String,
    default: String
): String {
    var value: String? = null
    var curGradle: Gradle? = gradle
    while (curGradle != null) {
        (curGradle.rootProject.findProperty(name))?.also { value = it.toString() }
        curGradle = curGradle.parent
    }
    return value ?: default
}

internal fun Project.detectAgpVersion(defaultVersion: String): String =
    getPropertyFromParentProjects("agp.version", defaultVersion)

internal fun Project.detectAgpVersion(defaultVersion: Provider<String>): String =
    detectAgpVersion(defaultVersion.get())
