/*
 * Lets build scripts declare a plugin through the GradlePluginDevelopmentFakeExtension that is
 * registered on the plugin development extension.
 */
@file:JvmName("GradlePluginDevelopmentExtensionsKt")

package io.appmetrica.gradle.extensions

import org.gradle.api.plugins.ExtensionAware
import org.gradle.kotlin.dsl.typeOf
import org.gradle.plugin.devel.GradlePluginDevelopmentExtension

/**
 * getByType throws if that extension was never added, so calls fail instead of being silently
 * skipped.
 */
private val GradlePluginDevelopmentExtension.fakeExtension: GradlePluginDevelopmentFakeExtension
    get() = (this as ExtensionAware).extensions.getByType(typeOf<GradlePluginDevelopmentFakeExtension>())

fun GradlePluginDevelopmentExtension.plugin(
    name: String,
    impl: String
): Unit =
    fakeExtension.plugin(name, impl)
