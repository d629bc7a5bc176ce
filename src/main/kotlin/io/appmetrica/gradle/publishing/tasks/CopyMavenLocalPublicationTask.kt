/*
 * Copies each listed artifact's folder for the project's group and version from the local Maven
 * repository under the user's home into the output directory. The copy keeps each file's path
 * relative to the repository root. The task fails on the first artifact whose folder is missing.
 */
package io.appmetrica.gradle.publishing.tasks

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import org.gradle.api.DefaultTask
import org.gradle.api.file.DirectoryProperty
import org.gradle.api.provider.ListProperty
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.OutputDirectory
import org.gradle.api.tasks.TaskAction

@Suppress("UnstableApiUsage")
abstract class CopyMavenLocalPublicationTask : DefaultTask() {

    @get:Input
    abstract val artifactIds: ListProperty<String>

    @get:OutputDirectory
    abstract val outputDirectory: DirectoryProperty

    @TaskAction
    fun copy() {
        val m2Dir = File(System.getProperty("user.home"), ".m2/repository")
        // Dots in the group become folders, so group a.b, artifact core and version 1.0 give
        // a/b/core/1.0 under the repository root.
        artifactIds.get().forEach { artifactId ->
            val artifactsDir = File(m2Dir, "${(project.group as String).replace(".", "/")}/$artifactId/${project.version}")
            println("ArtifactFile : ${artifactsDir.absolutePath}")
            // A missing folder stops the task, so an artifact that was not published locally
            // cannot be skipped without notice.
            if (!artifactsDir.exists() || !artifactsDir.isDirectory) {
                throw IllegalStateException("Artifact $artifactId not found at ${artifactsDir.path}")
            }
            // Mirror the local repository layout inside the output directory
            artifactsDir.walkTopDown().forEach { file ->
                val targetFile = File(outputDirectory.get().asFile, file.relativeTo(m2Dir).path)
                if (file.isDirectory) {
                    targetFile.mkdirs()
                } else {
                    // Creates the parent folder if it is not there yet.
                    targetFile.parentFile?.mkdirs()
                    // Files from an earlier run are overwritten rather than making the copy fail.
                    Files.copy(file.toPath(), targetFile.toPath(), StandardCopyOption.REPLACE_EXISTING)
                }
            }
        }
    }
}
