/*
 * Compares an aar's current API text with its stored dump, and checks that visible classes stay
 * inside a given package.
 */
package io.appmetrica.gradle.aarcheck.api

import io.appmetrica.gradle.aarcheck.AarCheckException
import io.appmetrica.gradle.aarcheck.api.parser.javassist.JavassistParser
import io.appmetrica.gradle.aarcheck.utils.DiffUtils
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File

object ApiChecker {

    private val logger: Logger = LoggerFactory.getLogger("aar-check")

    /**
     * A missing dump fails before any parsing; otherwise the dump is the old side of the diff, so
     * removed API shows as - lines and new API as + lines.
     */
    fun check(aarFile: File, dumpFile: File, mappingFile: File?) {
        if (!dumpFile.exists()) {
            throw AarCheckException("Api check failed. Not found file ${dumpFile.canonicalPath}. You can run :apiDump task to generate api dump")
        }
        val diff = DiffUtils.diff(dumpFile.readText(), ApiGenerator.generate(aarFile, mappingFile), "dump api", "cur api")
        if (diff != null) {
            logger.error("Diff:\n$diff")
            throw AarCheckException("Api check failed. See diff above. You can run :apiDump task to overwrite api dump")
        }
    }

    /**
     * Every public or protected class must lie in [packageName] or below it; null checks nothing.
     */
    fun checkPackage(aarFile: File, packageName: String?) {
        packageName ?: return
        // With packageName a.b, classes in a.b and a.b.c pass, while a class in a.bc fails. A
        // class in the default package also fails. Synthetic classes are skipped.
        JavassistParser().parseAar(aarFile)
            .filter { it.modifier.isVisible && !it.isSynthetic }
            .firstOrNull { it.packageName != packageName && it.packageName?.startsWith("$packageName.") != true }
            ?.let { throw AarCheckException("Api check failed. Class ${it.fullName} is outside of package $packageName") }
    }
}
