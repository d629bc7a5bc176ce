package io.appmetrica.gradle.repositories

import org.gradle.api.artifacts.repositories.MavenArtifactRepository

/**
 * Lookup order:
 * - By name (JVM args)
 * - By env (ENV variables)
 */
internal class MavenCredentials(repository: MavenArtifactRepository) : Credentials("maven", repository)
