/*
 * Compares a saved module dump with the current module file and fails the build when they differ,
 * logging the diff at error level first. Only the current file is normalized, so the dump must
 * already be stored in normalized form or every run will report a difference.
 */
package io.appmetrica.gradle.aarcheck.module

import io.appmetrica.gradle.aarcheck.AarCheckException
import io.appmetrica.gradle.aarcheck.utils.DiffUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File

object ModuleChecker {

    private val logger: Logger = LoggerFactory.getLogger("aar-check")

    fun check(dumpFile: File, moduleFile: File) {
        if (!dumpFile.exists()) {
            throw AarCheckException("Module check failed. Not found file ${dumpFile.canonicalPath}. You can run :moduleDump task to generate module dump")
        }
        val dump = dumpFile.readText()
        val module = moduleFile.readText()
        // Any non-null result from DiffUtils.diff counts as a mismatch.
        val diff = DiffUtils.diff(dump, ModuleNormalizer.normalize(module), "dump module", "cur module")
        if (diff != null) {
            logger.error("Diff:\n$diff")
            throw AarCheckException("Module check failed. See diff above. You can run :moduleDump task to overwrite module dump")
        }
    }
}
