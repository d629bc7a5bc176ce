/*
 * Adds a Sonatype Maven repository to the publishing repositories, setting its name and deploy URL
 * and attaching credentials.
 */
@file:JvmName("SonatypeRepositoryKt")

package io.appmetrica.gradle.repositories

import org.gradle.api.artifacts.dsl.RepositoryHandler
import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import org.gradle.api.publish.PublishingExtension

private fun sonatype(
    handler: RepositoryHandler,
    repositoryName: String = "sonatype",
    repoType: SonatypeRepository = SonatypeRepository.DEFAULT,
    action: MavenArtifactRepository.() -> Unit = {},
) = handler.maven {
    name = repositoryName
    setUrl(repoType.url)
    // With the default name, credentials come from property sonatypeMavenUsername or env
    // SONATYPE_MAVEN_USERNAME, and likewise for Password.
    withMavenCredentials()
    // The caller's block runs last, so it can override these settings.
    action(this)
}

fun PublishingExtension.sonatypeRepository(
    name: String = "sonatype",
    repoType: SonatypeRepository = SonatypeRepository.DEFAULT,
    action: MavenArtifactRepository.() -> Unit = {},
): MavenArtifactRepository = sonatype(repositories, name, repoType, action)
