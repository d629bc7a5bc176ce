/*
 * Checks that the proguard.txt packed inside an AAR matches a saved dump, logging the diff and
 * throwing AarCheckException on a mismatch. Unlike the other checkers it is a class, so callers
 * create an instance before calling check.
 */
package io.appmetrica.gradle.aarcheck.proguard

import io.appmetrica.gradle.aarcheck.AarCheckException
import io.appmetrica.gradle.aarcheck.utils.DiffUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File

class ProguardChecker {

    private val logger: Logger = LoggerFactory.getLogger("aar-check")

    fun check(aarFile: File, proguardDumpFile: File) {
        if (!proguardDumpFile.exists()) {
            throw AarCheckException("Proguard check failed. Not found file ${proguardDumpFile.canonicalPath}. You can run :proguardDump task to generate proguard dump")
        }
        val proguardDump = proguardDumpFile.readText()
        // The text comes from the same extract call that extractToFile writes, so a dump made from
        // an unchanged AAR compares equal.
        val proguard = ProguardExtractor.extract(aarFile)
        val diff = DiffUtils.diff(proguardDump, proguard, "dump proguard", "cur proguard")
        if (diff != null) {
            logger.error("Diff:\n$diff")
            throw AarCheckException("Proguard check failed. See diff above. You can run :proguardDump task to overwrite proguard dump")
        }
    }
}
