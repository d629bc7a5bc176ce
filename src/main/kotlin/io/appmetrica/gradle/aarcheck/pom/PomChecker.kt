/*
 * Fails the build when the current POM text differs from the saved POM dump, logging the diff at
 * error level first. Neither side is normalized, so any textual difference, whitespace included,
 * counts as a failure.
 */
package io.appmetrica.gradle.aarcheck.pom

import io.appmetrica.gradle.aarcheck.AarCheckException
import io.appmetrica.gradle.aarcheck.utils.DiffUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File

object PomChecker {

    private val logger: Logger = LoggerFactory.getLogger("aar-check")

    fun check(dumpFile: File, pomFile: File) {
        // A missing dump gets its own message, which points to the dump task.
        if (!dumpFile.exists()) {
            throw AarCheckException("Pom check failed. Not found file ${dumpFile.canonicalPath}. You can run :pomDump task to generate pom dump")
        }
        val pomDump = dumpFile.readText()
        val pom = pomFile.readText()
        val diff = DiffUtils.diff(pomDump, pom, "dump pom", "cur pom")
        if (diff != null) {
            logger.error("Diff:\n$diff")
            throw AarCheckException("Pom check failed. See diff above. You can run :pomDump task to overwrite pom dump")
        }
    }
}
