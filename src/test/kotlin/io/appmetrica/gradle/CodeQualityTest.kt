/*
 * Applies the codequality plugin to a Kotlin JVM project and checks what each linter reports and
 * how their tasks are wired.
 */
package io.appmetrica.gradle

import org.gradle.api.Task
import org.gradle.api.plugins.quality.CheckstyleExtension
import org.gradle.api.plugins.quality.PmdExtension
import org.gradle.api.tasks.JavaExec
import org.gradle.kotlin.dsl.the
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayOutputStream
import java.io.File

class CodeQualityTest {

    private val project = gradleProject(
        """
        apply plugin: 'org.jetbrains.kotlin.jvm'
        apply plugin: 'io.appmetrica.gradle.codequality'
        repositories { mavenCentral(); mavenLocal() }
        codequality { ktlintExcludes = ['**/Generated.kt'] }
        """,
        mapOf(
            "src/main/kotlin/a/Foo.kt" to "package a\n\nfun foo()  {\n    println(1)\n}\n",
            "src/main/kotlin/a/Generated.kt" to "package a\n\nfun gen()  {\n    println(1)\n}\n",
        )
    )

    private fun write(path: String, text: String) = File(project.projectDir, path).apply { parentFile.mkdirs() }.writeText(text)

    @Test
    fun `ktlintCheck reports a violation outside the excluded files`() {
        val output = ByteArrayOutputStream()
        (project.tasks.getByName("ktlintCheck") as JavaExec).standardOutput = output
        assertThrows<Exception> { project.run("ktlintCheck") }
        assertTrue(output.toString().contains("src/main/kotlin/a/Foo.kt:3:11: Unnecessary space(s)"), output.toString())
        assertFalse(output.toString().contains("Generated.kt"), output.toString())

        // Fixing Foo.kt alone makes the run pass, so the identical violation in Generated.kt is
        // not counted.
        write("src/main/kotlin/a/Foo.kt", "package a\n\nfun foo() {\n    println(1)\n}\n")
        project.run("ktlintCheck")
    }

    @Test
    fun `detekt reports a violation and follows detekt_yml of the config dir`() {
        // The empty function body is the single detekt issue in the project.
        write("src/main/kotlin/a/Bar.kt", "package a\n\nfun bar() {\n}\n")
        val failure = assertThrows<Exception> { project.run("detekt") }
        assertEquals("Analysis failed with 1 weighted issues.", failure.message)

        // Turning the rule off in codequality/detekt.yml makes detekt pass, which shows it reads
        // its config from there.
        write("codequality/detekt.yml", "empty-blocks:\n  EmptyFunctionBlock:\n    active: false\n")
        project.run("detekt")
    }

    @Test
    fun `checkstyle and pmd are configured from the config dir and run under codequality`() {
        val configDir = File(project.projectDir, "codequality")
        val checkstyle = project.the<CheckstyleExtension>()
        assertEquals("8.11", checkstyle.toolVersion)
        assertEquals(configDir, checkstyle.configDirectory.get().asFile)
        assertFalse(checkstyle.isIgnoreFailures)
        val pmd = project.the<PmdExtension>()
        assertEquals("7.20.0", pmd.toolVersion)
        assertEquals(3, pmd.rulesMinimumPriority.get())
        assertEquals(listOf(File(configDir, "pmd.xml")), pmd.ruleSetFiles.files.toList())
        assertFalse(pmd.incrementalAnalysis.get())

        // Only direct task dependencies are compared, so each set lists exactly the tasks wired
        // under that name.
        fun dependencies(task: String) = project.tasks.getByName(task).taskDependencies.getDependencies(null).map(Task::getName).toSet()
        assertEquals(setOf("checkstyle", "pmd", "detekt", "ktlintCheck"), dependencies("codequality"))
        assertEquals(setOf("checkstyleMain", "checkstyleTest"), dependencies("checkstyle"))
        assertEquals(setOf("pmdMain", "pmdTest"), dependencies("pmd"))
        // check reaches codequality, so a normal check run includes all four linters.
        assertTrue("codequality" in dependencies("check"))
    }
}
