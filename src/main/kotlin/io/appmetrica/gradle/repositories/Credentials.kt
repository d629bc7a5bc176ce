package io.appmetrica.gradle.repositories

import io.appmetrica.gradle.utils.StringExtensions.capitalize
import org.gradle.api.Action
import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import org.gradle.api.credentials.PasswordCredentials

/**
 * If repository name contains [repositoryType] - this will be used as name.
 * Otherwise concatenation of repository name and [repositoryType] will be used.
 * Lookup order:
 * - By name (JVM args)
 * - By env (ENV variables)
 */
internal open class Credentials(repositoryType: String, repository: MavenArtifactRepository) :
    Action<PasswordCredentials> {

    private val name: String by lazy {
        // Case-insensitive match: "myMavenRepo" is used as is, while "sonatype" gets the
        // capitalized type appended, giving "sonatypeMaven".
        if (repository.name.contains(repositoryType, true)) {
            repository.name
        } else {
            repository.name + repositoryType.capitalize()
        }
    }

    private val envPrefix: String by lazy {
        // Each capital gets an underscore before it, then everything is upper-cased, so
        // "sonatypeMaven" becomes "SONATYPE_MAVEN".
        Regex("[A-Z]").replace(name) { letter ->
            "_${letter.value.lowercase()}"
        }.uppercase()
    }

    private val username: String? by lazy {
        System.getProperty("${name}Username")
            ?: System.getenv("${envPrefix}_USERNAME")
            ?: System.getenv("USER")
    }

    private val password: String? by lazy {
        System.getProperty("${name}Password")
            ?: System.getenv("${envPrefix}_PASSWORD")
    }


    override fun execute(credentials: PasswordCredentials) {
        credentials.username = username
        credentials.password = password
    }
}
