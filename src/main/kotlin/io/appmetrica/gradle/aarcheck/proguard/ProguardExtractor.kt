/*
 * Reads the proguard.txt entry out of an AAR archive, either returning it as text or writing it to
 * a dump file.
 */
package io.appmetrica.gradle.aarcheck.proguard

import io.appmetrica.gradle.aarcheck.utils.readFile
import java.io.File
import java.util.zip.ZipFile

object ProguardExtractor {

    fun extractToFile(aarFile: File, proguardDumpFile: File) {
        proguardDumpFile.writeText(extract(aarFile))
    }

    fun extract(aarFile: File): String {
        // The use block closes the archive even when reading the entry fails.
        ZipFile(aarFile).use { zipFile ->
            return zipFile.readFile("proguard.txt")
        }
    }
}
