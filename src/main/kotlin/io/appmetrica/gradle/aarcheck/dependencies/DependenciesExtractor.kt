/*
 * Turns a variant's dependency list into a stable text dump, sorted naturally with one entry per
 * line.
 */
package io.appmetrica.gradle.aarcheck.dependencies

import io.appmetrica.gradle.aarcheck.agp.AndroidLibraryVariant

internal object DependenciesExtractor {

    fun extract(androidLibraryVariant: AndroidLibraryVariant): String {
        return androidLibraryVariant.dependencies.sorted().joinToString ("\n")
    }

}
