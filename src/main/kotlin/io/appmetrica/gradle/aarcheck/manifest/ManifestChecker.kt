/*
 * Compares an AAR's AndroidManifest.xml with a stored dump and fails with a logged diff when they
 * differ. By default the version code in the current manifest is masked, so the dump stays valid
 * when the version changes. With fullCheck, the dump is treated as a template whose version code
 * token is filled from versionCode before the comparison.
 */
package io.appmetrica.gradle.aarcheck.manifest

import io.appmetrica.gradle.aarcheck.AarCheckException
import io.appmetrica.gradle.aarcheck.utils.DiffUtils
import java.io.File
import org.slf4j.Logger
import org.slf4j.LoggerFactory

internal class ManifestChecker(
    private val fullCheck: Boolean = false,
    private val versionCode: String? = null
) {

    private val logger: Logger = LoggerFactory.getLogger("aar-check")

    fun check(aarFile: File, manifestDumpFile: File) {

        if (!manifestDumpFile.exists()) {
            throw AarCheckException("Manifest check failed. Not found file ${manifestDumpFile.canonicalPath}" +
                ". You can run :manifestDump task to generate AndroidManifest dump"
            )
        }

        val manifestDump = if (fullCheck) {
            ManifestExtractor.fromTemplate(
                manifestDumpFile,
                listOfNotNull(versionCode?.let { ManifestExtractor.VERSION_CODE_TOKEN to it }).toMap()
            )
        } else {
            manifestDumpFile.readText()
        }

        // asTemplate is the inverse of fullCheck, so the current manifest is masked only when the
        // dump is read verbatim.
        val manifest = ManifestExtractor.extract(aarFile, !fullCheck)

        // Any non-null result from DiffUtils.diff counts as a mismatch and is logged before the
        // throw.
        DiffUtils.diff(manifestDump, manifest, "dump manifest", "cur manifest")?.let {
            logger.error("Diff:\n$it")
            throw AarCheckException("Manifest check failed. See diff above." +
                " You can run :manifestDump task to overwrite AndroidManifest dump")
        }
    }
}
