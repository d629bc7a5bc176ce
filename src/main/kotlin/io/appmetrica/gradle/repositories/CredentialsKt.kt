/*
 * Attaches Maven credentials, looked up from JVM properties or environment variables, to a
 * repository.
 */
@file:JvmName("CredentialsKt")

package io.appmetrica.gradle.repositories

import org.gradle.api.artifacts.repositories.MavenArtifactRepository

fun MavenArtifactRepository.withMavenCredentials() {
    credentials(MavenCredentials(this))
}
