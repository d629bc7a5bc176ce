/*
 * A TypeOf token used to find the plugin development extension by type.
 */
package io.appmetrica.gradle.extensions

import org.gradle.api.reflect.TypeOf
import org.gradle.plugin.devel.GradlePluginDevelopmentExtension

class GradlePluginDevelopmentExtensionType : TypeOf<GradlePluginDevelopmentExtension>()
