/*
 * Sends one artifact file to Maven Central through MavenCentralUploader with the given username
 * and password. It also passes whether the upload should be published automatically.
 */
package io.appmetrica.gradle.publishing.tasks

import io.appmetrica.gradle.publishing.utils.MavenCentralUploader
import org.gradle.api.DefaultTask
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

@Suppress("UnstableApiUsage", "unused")
abstract class UploadToMavenCentralTask : DefaultTask() {

    @get:Input
    abstract val username: Property<String>

    @get:Input
    abstract val password: Property<String>

    /**
     * Optional, so leaving it unset means the upload is not published automatically.
     */
    @get:Optional
    @get:Input
    abstract val automaticPublish: Property<Boolean>

    @get:InputFile
    abstract val artifact: RegularFileProperty

    @TaskAction
    fun upload() {
        // The log line and the upload both read the same false default when automaticPublish is
        // unset.
        println("Uploading ${artifact.get().asFile.path}, automaticPublish = ${automaticPublish.getOrElse(false)}")
        MavenCentralUploader.uploadArtifact(
            artifact.get().asFile,
            username.get(),
            password.get(),
            automaticPublish.getOrElse(false)
        )
    }
}
