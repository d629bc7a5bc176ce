/*
 * Hooks aar checks into a Gradle project once the Android library plugin or maven-publish is
 * applied. Each library variant gets dump and check pairs for API, manifest, ProGuard rules and
 * dependencies, fed from the variant's built aar, plus the mapping file when it is minified. It
 * also gets two checks with no dump, for forbidden imports and forbidden methods. Each Maven
 * publication gets the same kind of pairs for its generated pom and module metadata. A dump and
 * its check always point at the same file, so a check compares current output against what the
 * dump last wrote.
 */
package io.appmetrica.gradle.aarcheck

import com.android.build.api.artifact.SingleArtifact
import com.android.build.api.variant.LibraryAndroidComponentsExtension
import com.android.build.api.variant.LibraryVariant
import com.android.build.gradle.LibraryPlugin
import io.appmetrica.gradle.aarcheck.agp.AndroidLibraryVariant
import io.appmetrica.gradle.aarcheck.tasks.ApiCheck
import io.appmetrica.gradle.aarcheck.tasks.ApiDump
import io.appmetrica.gradle.aarcheck.tasks.DependenciesCheck
import io.appmetrica.gradle.aarcheck.tasks.DependenciesDump
import io.appmetrica.gradle.aarcheck.tasks.ImportsCheck
import io.appmetrica.gradle.aarcheck.tasks.ManifestCheck
import io.appmetrica.gradle.aarcheck.tasks.ManifestDump
import io.appmetrica.gradle.aarcheck.tasks.MethodsCheck
import io.appmetrica.gradle.aarcheck.tasks.ModuleCheck
import io.appmetrica.gradle.aarcheck.tasks.ModuleDump
import io.appmetrica.gradle.aarcheck.tasks.PomCheck
import io.appmetrica.gradle.aarcheck.tasks.PomDump
import io.appmetrica.gradle.aarcheck.tasks.ProguardCheck
import io.appmetrica.gradle.aarcheck.tasks.ProguardDump
import io.appmetrica.gradle.aarcheck.tasks.TaskManager
import io.appmetrica.gradle.aarcheck.tasks.dependsOn
import io.appmetrica.gradle.utils.StringExtensions.capitalize
import org.gradle.api.Plugin
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.publish.PublishingExtension
import org.gradle.api.publish.maven.MavenPublication
import org.gradle.api.publish.maven.tasks.GenerateMavenPom
import org.gradle.api.publish.tasks.GenerateModuleMetadata
import org.gradle.kotlin.dsl.configure
import org.gradle.kotlin.dsl.the
import org.gradle.kotlin.dsl.withType

/**
 * Registers the aar checks of every library variant and of every Maven publication. Each task
 * `<check><Variant>` (e.g. `apiDumpRelease`) runs under the aggregate task `<check>` (`apiDump`).
 * The dumps live in `aar-check/` of the project directory.
 */
class AarCheckPlugin : Plugin<Project> {

    override fun apply(project: Project) {
        val taskManager = TaskManager(project)
        // withType reacts to the library plugin whether it is applied before or after this plugin,
        // and never runs if it is not applied.
        project.plugins.withType<LibraryPlugin> {
            project.configure<LibraryAndroidComponentsExtension> {
                onVariants { configureVariant(project, taskManager, it) }
            }
        }
        project.plugins.withId("maven-publish") {
            // all also covers publications declared later in the build script, not only those
            // present now; name is the publication's name.
            project.the<PublishingExtension>().publications.withType(MavenPublication::class.java).all {
                configurePublication(project, taskManager, name)
            }
        }
    }

    /**
     * Registers the per-variant or per-publication task and makes the aggregate task returned by
     * registerIfNotExists depend on it. For example, pomDump with publication release gives
     * pomDumpRelease. T is reified so T::class can be passed on, and configuration is noinline
     * because it is handed over as a value.
     */
    private inline fun <reified T : Task> TaskManager.register(name: String, suffix: String, noinline configuration: T.() -> Unit) {
        registerIfNotExists(name).dependsOn(register("$name${suffix.capitalize()}", T::class, configuration))
    }

    private fun configureVariant(project: Project, taskManager: TaskManager, variant: LibraryVariant) {
        // Both artifacts are lazy providers, so nothing is built while the build is being
        // configured.
        val aar = variant.artifacts.get(SingleArtifact.AAR)
        // Without minification mapping is null, and the API tasks leave mappingFile unset.
        val mapping = variant.artifacts.get(SingleArtifact.OBFUSCATION_MAPPING_FILE).takeIf { variant.isMinifyEnabled }
        // Dumps live in the project directory rather than under build, so clean does not delete
        // them.
        val dumps = project.layout.projectDirectory.dir("aar-check/${variant.name}")
        // project.provider defers reading the runtime dependencies until a task asks for the
        // value, so dependencies declared after this point are still seen.
        val androidLibraryVariant = project.provider {
            AndroidLibraryVariant(
                variant.name,
                variant.runtimeConfiguration.allDependencies.map { "${it.group}:${it.name}:${it.version}" }
            )
        }
        with(taskManager) {
            register<ApiDump>("apiDump", variant.name) {
                aarFile.set(aar)
                mapping?.let { mappingFile.set(it) }
                apiDumpFile.set(dumps.file("api.txt"))
            }
            register<ApiCheck>("apiCheck", variant.name) {
                aarFile.set(aar)
                mapping?.let { mappingFile.set(it) }
                apiDumpFile.set(dumps.file("api.txt"))
            }
            register<ManifestDump>("manifestDump", variant.name) {
                aarFile.set(aar)
                manifestDumpFile.set(dumps.file("AndroidManifest.xml"))
            }
            register<ManifestCheck>("manifestCheck", variant.name) {
                aarFile.set(aar)
                manifestDumpFile.set(dumps.file("AndroidManifest.xml"))
            }
            register<ProguardDump>("proguardDump", variant.name) {
                aarFile.set(aar)
                proguardDumpFile.set(dumps.file("proguard.txt"))
            }
            register<ProguardCheck>("proguardCheck", variant.name) {
                aarFile.set(aar)
                proguardDumpFile.set(dumps.file("proguard.txt"))
            }
            register<DependenciesDump>("dependenciesDump", variant.name) {
                // this. is needed because the local androidLibraryVariant shadows the task
                // property of the same name.
                this.androidLibraryVariant.set(androidLibraryVariant)
                dependenciesDumpFile.set(dumps.file("dependencies.txt"))
            }
            register<DependenciesCheck>("dependenciesCheck", variant.name) {
                this.androidLibraryVariant.set(androidLibraryVariant)
                dependenciesDumpFile.set(dumps.file("dependencies.txt"))
            }
            register<ImportsCheck>("importsCheck", variant.name) {
                aarFile.set(aar)
                // The empty convention lets the check run and pass when the build script forbids
                // nothing.
                forbiddenImports.convention(emptyList())
            }
            register<MethodsCheck>("methodsCheck", variant.name) {
                aarFile.set(aar)
                forbiddenMethods.convention(emptyMap())
            }
        }
    }

    private fun configurePublication(project: Project, taskManager: TaskManager, publication: String) {
        val pomTask = "generatePomFileFor${publication.capitalize()}Publication"
        val moduleTask = "generateMetadataFileFor${publication.capitalize()}Publication"
        val dumps = project.layout.projectDirectory.dir("aar-check/publications")
        // named looks the task up lazily, so a missing task fails only when the file is first
        // needed; layout.file turns the pom's plain File destination into a RegularFile provider.
        val pom = project.layout.file(project.tasks.named(pomTask).map { (it as GenerateMavenPom).destination })
        val module = project.tasks.named(moduleTask).flatMap { (it as GenerateModuleMetadata).outputFile }
        with(taskManager) {
            register<PomDump>("pomDump", publication) {
                // The explicit dependsOn makes sure the pom is generated before this task reads
                // it.
                dependsOn(pomTask)
                pomFile.set(pom)
                // All publications share one dump directory, each dump named after its
                // publication, e.g. release.pom and release.module.
                pomDumpFile.set(dumps.file("$publication.pom"))
            }
            register<PomCheck>("pomCheck", publication) {
                dependsOn(pomTask)
                pomFile.set(pom)
                pomDumpFile.set(dumps.file("$publication.pom"))
            }
            register<ModuleDump>("moduleDump", publication) {
                moduleFile.set(module)
                moduleDumpFile.set(dumps.file("$publication.module"))
            }
            register<ModuleCheck>("moduleCheck", publication) {
                moduleFile.set(module)
                moduleDumpFile.set(dumps.file("$publication.module"))
            }
        }
    }
}
