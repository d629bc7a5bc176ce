/*
 * Maps javassist modifier bits to an AccessModifier, testing public, then protected, then private;
 * when none is set it is package-private.
 */
package io.appmetrica.gradle.aarcheck.api.parser.javassist

import io.appmetrica.gradle.aarcheck.api.AccessModifier
import javassist.Modifier

internal object Utils {
    fun getAccessModifier(modifiers: Int): AccessModifier = when {
        Modifier.isPublic(modifiers) -> AccessModifier.PUBLIC
        Modifier.isProtected(modifiers) -> AccessModifier.PROTECTED
        Modifier.isPrivate(modifiers) -> AccessModifier.PRIVATE
        else -> AccessModifier.PACKAGE_PRIVATE
    }
}
