/*
 * Reads the AndroidManifest.xml entry of an AAR and can optionally mask its version code with a
 * placeholder. It can also turn such a masked dump back into text by filling in that placeholder.
 * extract and fromTemplate work as a pair around the <version_code> token that ManifestChecker
 * relies on.
 */
package io.appmetrica.gradle.aarcheck.manifest

import io.appmetrica.gradle.aarcheck.utils.readFile
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.util.zip.ZipFile
import kotlin.text.Charsets
import org.apache.tools.ant.filters.ReplaceTokens

internal object ManifestExtractor {

    const val VERSION_CODE_TOKEN = "version_code"

    /**
     * Overwrites the dump file with the extracted manifest text.
     */
    fun extractToFile(aarFile: File, manifestDumpFile: File, asTemplate: Boolean = false) {
        manifestDumpFile.writeText(extract(aarFile, asTemplate))
    }

    fun extract(aarFile: File, asTemplate: Boolean = false): String {
        return ZipFile(aarFile).use { aarZipFile ->
            val manifest = aarZipFile.readFile("AndroidManifest.xml")

            if (asTemplate) {
                // Every match is replaced; for example, android:versionCode="42" becomes
                // android:versionCode="<version_code>".
                val versionCodeRegex = "android:versionCode=\"\\d+\"".toRegex()
                return@use versionCodeRegex.replace(manifest, "android:versionCode=\"<$VERSION_CODE_TOKEN>\"")
            }

            manifest
        }
    }

    fun fromTemplate(
        file: File,
        params: Map<String, String>
    ): String {
        InputStreamReader(
            FileInputStream(file), Charsets.UTF_8
        ).use { reader ->
            val token = ReplaceTokens(reader)
            // These delimiters match the placeholder that extract writes, so key version_code with
            // value 42 restores android:versionCode="42".
            token.setBeginToken("<")
            token.setEndToken(">")

            params.forEach { (key, value) ->
                token.addConfiguredToken(ReplaceTokens.Token().apply {
                    setKey(key)
                    setValue(value)
                })
            }
            // Reads the whole filtered stream, and the reader and file are closed when use ends.
            return token.readText()
        }
    }
}
