/*
 * Sonatype staging deploy endpoints; each constant carries the Maven URL set on the repository.
 */
package io.appmetrica.gradle.repositories

enum class SonatypeRepository(val url: String) {
    CENTRAL_STAGING("https://ossrh-staging-api.central.sonatype.com/service/local/staging/deploy/maven2"),
    /**
     * Chosen when callers pass no type.
     */
    DEFAULT("https://s01.oss.sonatype.org/service/local/staging/deploy/maven2"),
    LEGACY("https://oss.sonatype.org/service/local/staging/deploy/maven2"),
}
