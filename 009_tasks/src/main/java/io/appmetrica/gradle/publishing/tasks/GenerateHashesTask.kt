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
        val outputDir = outputDirectory.get().asFile
        outputDir.walkTopDown().forEach { file ->
            if (file.extension in listOf("jar", "pom", "aar", "module")) {
                generateChecksum(file, "md5")
                generateChecksum(file, "sha1")
                generateChecksum(file, "sha256")
            }
        }
    }

    private fun generateChecksum(file: File, algorithm: String) {
        val checksum = file.inputStream().use { input ->
            MessageDigest.getInstance(algorithm)
                .digest(input.readBytes())
                .joinToString("") { "%02x".format(it) }
        }
        // Written beside the file, e.g. "lib.jar.sha1".
        File("${file.absolutePath}.$algorithm").writeText(checksum)
    }
}
