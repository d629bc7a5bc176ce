/*
 * Walks the input directory and, for each file ending in jar, pom, aar or module, writes its MD5,
 * SHA-1 and SHA-256 digests as lowercase hex text under the output directory, at the same relative
 * path as the file.
 */
package io.appmetrica.gradle.publishing.tasks

import java.io.File
import java.security.MessageDigest
import org.gradle.api.DefaultTask
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.tasks.InputDirectory
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction

@Suppress("UnstableApiUsage")
abstract class GenerateHashesTask : DefaultTask() {

    @get:InputDirectory
    abstract val inputDirectory: DirectoryProperty

    @get:OutputDirectory
    abstract val outputDirectory: DirectoryProperty

    @TaskAction
    fun generate() {
        val inputDir = inputDirectory.get().asFile
        inputDir.walkTopDown().forEach { file ->
            if (file.extension in listOf("jar", "pom", "aar", "module")) {
                // Keeps the source's relative path, so input/a/lib.jar maps to output/a/lib.jar,
                // but only the digest files are written there.
                val target = File(outputDirectory.get().asFile, file.relativeTo(inputDir).path)
                generateChecksum(file, target, "MD5", "md5")
                generateChecksum(file, target, "SHA-1", "sha1")
                generateChecksum(file, target, "SHA-256", "sha256")
            }
        }
    }

    private fun generateChecksum(file: File, target: File, algorithm: String, extension: String) {
        // Reads the whole file into memory and formats each byte as two hex digits, so SHA-1 gives
        // 40 characters and SHA-256 gives 64.
        val checksum = file.inputStream().use { input ->
            MessageDigest.getInstance(algorithm)
                .digest(input.readBytes())
                .joinToString("") { "%02x".format(it) }
        }
        // Written at the file's place in the output directory, e.g. "lib.jar.sha1".
        target.parentFile.mkdirs()
        // writeText replaces any existing digest file, so a rerun overwrites earlier results.
        File("${target.path}.$extension").writeText(checksum)
    }
}
