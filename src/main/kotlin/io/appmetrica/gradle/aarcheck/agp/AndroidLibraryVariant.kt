package io.appmetrica.gradle.aarcheck.agp

/**
 * A library variant as the dependencies check sees it: its name and its runtime dependencies as
 * "group:name:version".
 */
data class AndroidLibraryVariant(val name: String, val dependencies: List<String>)
