/*
 * Adds a Sonatype Maven repository to a publishing extension, named and pointed at the repo type's
 * URL, with credentials applied before the caller's block.
 */
package io.appmetrica.gradle.repositories

import org.gradle.api.artifacts.dsl.RepositoryHandler
import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import org.gradle.api.publish.PublishingExtension

/**
 * HIDDEN keeps this function in compiled binaries for existing callers but blocks new calls from
 * source.
 */
@Deprecated("Use the sonatypeRepository of SonatypeRepositoryKt", level = DeprecationLevel.HIDDEN)
fun PublishingExtension.sonatypeRepository(
    name: String = "sonatype",
    repoType: SonatypeRepo = SonatypeRepo.DEFAULT,
    action: MavenArtifactRepository.() -> Unit = {}
) = repositories.sonatype(name, repoType, action)

private fun RepositoryHandler.sonatype(
    repositoryName: String = "sonatype",
    repoType: SonatypeRepo = SonatypeRepo.DEFAULT,
    action: MavenArtifactRepository.() -> Unit = {},
) = maven {
    // The parameter is not called name, so it does not shadow the repository's own name property.
    name = repositoryName
    setUrl(repoType.url)
    // This runs before action(), so the caller's block can override the credentials or the URL.
    withMavenCredentials()
    action()
}
