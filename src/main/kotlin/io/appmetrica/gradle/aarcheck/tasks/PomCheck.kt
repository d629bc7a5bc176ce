/*
 * Gradle task that passes the stored pom dump and the current pom file to PomChecker.check; Gradle
 * requires both input files to exist before it runs.
 */
package io.appmetrica.gradle.aarcheck.tasks

import io.appmetrica.gradle.aarcheck.pom.PomChecker
import org.gradle.api.DefaultTask
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.TaskAction

abstract class PomCheck : DefaultTask() {

    @get:InputFile
    abstract val pomFile: RegularFileProperty

    @get:InputFile
    abstract val pomDumpFile: RegularFileProperty

    @TaskAction
    fun check() {
        logger.info("Check pom file from ${pomFile.get()}")
        // The dump goes first and the current pom second.
        PomChecker.check(pomDumpFile.get().asFile, pomFile.get().asFile)
    }
}
