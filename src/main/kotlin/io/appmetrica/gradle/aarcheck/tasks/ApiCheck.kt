/*
 * Gradle task that validates an AAR's public API in two steps: a package check against the
 * optional package name, then a comparison with the saved API dump using the mapping file when one
 * is set.
 */
package io.appmetrica.gradle.aarcheck.tasks

import io.appmetrica.gradle.aarcheck.api.ApiChecker
import org.gradle.api.DefaultTask
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.provider.Property
import org.gradle.api.tasks.Input
import org.gradle.api.tasks.InputFile
import org.gradle.api.tasks.Optional
import org.gradle.api.tasks.TaskAction

abstract class ApiCheck : DefaultTask() {

    @get:InputFile
    abstract val aarFile: RegularFileProperty

    @get:InputFile
    @get:Optional
    abstract val mappingFile: RegularFileProperty

    @get:InputFile
    abstract val apiDumpFile: RegularFileProperty

    @get:Optional
    @get:Input
    abstract val packageName: Property<String>

    @TaskAction
    fun check() {
        logger.info("Check api for ${aarFile.get()}")
        // Runs before the dump comparison; an unset packageName is passed as null.
        ApiChecker.checkPackage(aarFile.get().asFile, packageName.orNull)
        ApiChecker.check(aarFile.get().asFile, apiDumpFile.get().asFile, mappingFile.orNull?.asFile)
    }
}
