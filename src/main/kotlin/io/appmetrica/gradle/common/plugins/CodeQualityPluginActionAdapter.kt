/*
 * Wraps a Kotlin function as a Gradle Action, forwarding each argument unchanged.
 */
package io.appmetrica.gradle.common.plugins

import org.gradle.api.Action

internal class CodeQualityPluginActionAdapter(private val function: (Any) -> Unit) : Action<Any> {

    override fun execute(argument: Any) {
        function(argument)
    }
}
