/*
 * Wraps a Kotlin function as a Gradle Action, passing each argument through unchanged.
 */
package io.appmetrica.gradle.android.codequality

import org.gradle.api.Action

class ActionAdapter(
    private val function: Function1<Any?, Unit>
) : Action<Any?> {
    override fun execute(argument: Any?) {
        function(argument)
    }
}
