/*
 * Applies each convention plugin to a fresh in-memory project and asserts the settings it leaves
 * behind: JVM targets, test dependencies, task wiring, repository credentials and property lookup.
 */
package io.appmetrica.gradle

import io.appmetrica.gradle.extensions.getPropertyFromParentProjects
import io.appmetrica.gradle.repositories.SonatypeRepository
import io.appmetrica.gradle.repositories.sonatypeRepository
import io.appmetrica.gradle.repositories.withMavenCredentials
import org.gradle.api.JavaVersion
import org.gradle.api.plugins.JavaPluginExtension
import org.gradle.api.publish.PublishingExtension
import org.gradle.kotlin.dsl.the
import org.jetbrains.kotlin.gradle.tasks.KotlinCompile
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File

class PluginsTest {

    @Test
    fun `kotlin-library targets 11 with codequality and test-utils`() {
        val project = gradleProject("apply plugin: 'io.appmetrica.gradle.kotlin-library'")
        // The Java and the Kotlin compile both target 11.
        assertEquals(JavaVersion.VERSION_11, project.the<JavaPluginExtension>().targetCompatibility)
        val compileKotlin = project.tasks.getByName("compileKotlin") as KotlinCompile
        assertEquals("11", compileKotlin.compilerOptions.jvmTarget.get().target)
        assertTrue(project.tasks.names.containsAll(listOf("compileJava", "codequality", "detekt", "ktlintCheck")))
        // A list comparison, so test-utils must be the only testImplementation dependency.
        assertEquals(
            listOf("io.appmetrica.gradle:test-utils:2.0.0-beta+128"),
            project.configurations.getByName("testImplementation").dependencies.map { "${it.group}:${it.name}:${it.version}" }
        )
    }

    @Test
    fun `gradle-plugin declares plugins and validates their classes`() {
        // The plugin is declared through the extension helper with id foo.bar-baz and
        // implementation class a.Impl.
        val project = gradleProject(
            """
            apply plugin: 'io.appmetrica.gradle.gradle-plugin'
            group = 'com.example'
            io.appmetrica.gradle.extensions.GradlePluginDevelopmentFakeExtensionKt.plugin(gradlePlugin, 'foo.bar-baz', 'a.Impl')
            """
        )
        // The test expects the declaration to be named in camel case after the id, and the id to
        // be prefixed with the project group.
        val plugin = project.the<org.gradle.plugin.devel.GradlePluginDevelopmentExtension>().plugins.getByName("fooBarBaz")
        assertEquals("com.example.foo.bar-baz", plugin.id)

        val classes = File(project.projectDir, "build/classes/kotlin/main/a").apply { mkdirs() }
        // The class folder exists but holds no Impl.class, so validation fails and names both the
        // class and the plugin.
        val failure = assertThrows<IllegalStateException> { project.run("validatePluginsClasses") }
        assertEquals("Not found implementation class a.Impl for plugin com.example.foo.bar-baz", failure.message)

        // An empty file is enough to pass, so only the presence of the class file is checked here.
        File(classes, "Impl.class").writeText("")
        project.run("validatePluginsClasses")
        val validatePlugins = project.tasks.getByName("validatePlugins")
        // validatePlugins depends on the class check, so it runs as part of plugin validation.
        assertTrue(validatePlugins.taskDependencies.getDependencies(null).any { it.name == "validatePluginsClasses" })
    }

    @Test
    fun `android-library targets 1_8 and hooks variant codequality tasks`() {
        val project = gradleProject("apply plugin: 'io.appmetrica.gradle.android-library'\n$ANDROID_LIBRARY")
        val android = project.extensions.getByType(com.android.build.api.dsl.LibraryExtension::class.java)
        assertEquals(JavaVersion.VERSION_1_8, android.compileOptions.targetCompatibility)
        assertTrue(project.configurations.getByName("testImplementation").dependencies.any { it.name == "android-test-utils" })
        val codequalityDebug = project.tasks.getByName("codequalityDebug")
        assertTrue(project.tasks.getByName("codequality").taskDependencies.getDependencies(null).contains(codequalityDebug))
        assertEquals(
            setOf("checkstyleDebug", "pmdDebug"),
            codequalityDebug.taskDependencies.getDependencies(null).map { it.name }.toSet()
        )
        val pmd = project.tasks.getByName("pmdDebug") as org.gradle.api.plugins.quality.Pmd
        File(project.projectDir, "src/main/java/a/R.java").apply { parentFile.mkdirs() }.writeText("class R {}")
        File(project.projectDir, "src/test/java/a/ATest.java").apply { parentFile.mkdirs() }.writeText("class ATest {}")
        // Of the two Java files written, the source of pmdDebug holds only ATest.java, not R.java.
        assertEquals(setOf("ATest.java"), pmd.source.files.map { it.name }.toSet())
    }

    @Test
    fun `sonatypeRepository points at the staging url with credentials`() {
        val project = gradleProject("apply plugin: 'maven-publish'")
        // The properties are named after sonatypeMaven, the name under which this repository's
        // credentials are looked up.
        System.setProperty("sonatypeMavenUsername", "user")
        System.setProperty("sonatypeMavenPassword", "secret")
        val repository = project.the<PublishingExtension>().sonatypeRepository()
        assertEquals(SonatypeRepository.DEFAULT.url, repository.url.toString())
        assertEquals("user", repository.credentials.username)
        assertEquals("secret", repository.credentials.password)

        // For a repository named myMaven, the expected lookup is myMavenUsername.
        val other = project.repositories.maven { name = "myMaven" }
        System.setProperty("myMavenUsername", "me")
        other.withMavenCredentials()
        assertEquals("me", other.credentials.username)
    }

    @Test
    fun `getPropertyFromParentProjects reads the root project or falls back`() {
        // A property set on the project itself is found, and an unknown key returns the given
        // default.
        val project = gradleProject("ext.'agp.version' = '8.5.0'")
        assertEquals("8.5.0", project.getPropertyFromParentProjects("agp.version", "1.0"))
        assertEquals("1.0", project.getPropertyFromParentProjects("missing", "1.0"))
    }
}
