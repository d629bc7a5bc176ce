/*
 * Adds a plugin(name, impl) shortcut to the gradlePlugin block by fetching the helper extension
 * attached to it, which GradlePluginPlugin creates.
 */
@file:JvmName("GradlePluginDevelopmentFakeExtensionKt")

package io.appmetrica.gradle.extensions

import org.gradle.api.plugins.ExtensionAware
import org.gradle.kotlin.dsl.the
import org.gradle.plugin.devel.GradlePluginDevelopmentExtension

private val GradlePluginDevelopmentExtension.fakeExtension: GradlePluginDevelopmentFakeExtension
    get() = (this as ExtensionAware).the<GradlePluginDevelopmentFakeExtension>()

fun GradlePluginDevelopmentExtension.plugin(name: String, impl: String) =
    fakeExtension.plugin(name, impl)
