/*
 * Lets a body group be passed where a two-argument append function is expected, by having the
 * group write itself to the target.
 */
package io.appmetrica.gradle.aarcheck.api

internal object AppendBodyGroupFunction : (Appendable, ApiSerializer.BodyGroup) -> Unit {

    override fun invoke(appendable: Appendable, bodyGroup: ApiSerializer.BodyGroup) {
        bodyGroup.appendTo(appendable)
    }
}
