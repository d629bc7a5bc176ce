package io.appmetrica.gradle.aarcheck

import org.gradle.api.GradleException

/**
 * The failure of an aar check; its message says what differs and which task rewrites the dump.
 */
class AarCheckException(message: String) : GradleException(message)
