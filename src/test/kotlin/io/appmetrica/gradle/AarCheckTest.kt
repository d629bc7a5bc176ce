/*
 * Runs the aar-check plugin against an in-memory Android library project that has maven-publish
 * and one release publication. Test aars are compiled on the fly from Java sources and pointed at
 * the registered tasks by resetting their file properties. Failures are expected as
 * AarCheckException, whose diff message names the dump task to rerun.
 */
package io.appmetrica.gradle

import io.appmetrica.gradle.aarcheck.AarCheckException
import io.appmetrica.gradle.aarcheck.tasks.ApiCheck
import io.appmetrica.gradle.aarcheck.tasks.ApiDump
import io.appmetrica.gradle.aarcheck.tasks.ImportsCheck
import io.appmetrica.gradle.aarcheck.tasks.MethodsCheck
import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.file.RegularFileProperty
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.tools.ToolProvider

class AarCheckTest {

    /**
     * One implementation dependency and a publication named release, so both variant and
     * publication tasks exist with the Release suffix.
     */
    private val project = gradleProject(
        """
        apply plugin: 'com.android.library'
        apply plugin: 'io.appmetrica.gradle.aar-check'
        apply plugin: 'maven-publish'
        $ANDROID_LIBRARY
        repositories { mavenCentral() }
        dependencies { implementation 'com.example:one:1.0' }
        publishing { publications { release(MavenPublication) } }
        """
    )

    /**
     * The body uses Objects.requireNonNull and ArrayList only so the imports and methods checks
     * have something to find.
     */
    private val api = "package com.example.lib; public class Api { public void run() { java.util.Objects.requireNonNull(new java.util.ArrayList<String>()); } }"

    /**
     * Builds a throwaway aar: sources are compiled into classes, packed as classes.jar, and zipped
     * with a manifest and proguard.txt. The defaults give the baseline aar that the change tests
     * compare against.
     */
    private fun aar(sources: Map<String, String> = mapOf("com/example/lib/Api.java" to api), versionCode: Int? = null, proguard: String = "-keep class a"): File {
        val dir = Files.createTempDirectory("aar").toFile()
        val files = sources.map { (path, text) -> File(dir, "src/$path").apply { parentFile.mkdirs() }.apply { writeText(text) } }
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", "$dir/classes", *files.map { it.path }.toTypedArray())
        val classes = File(dir, "classes.jar")
        // Entry names are paths relative to classes, e.g. com/example/lib/Api.class.
        zip(classes, File(dir, "classes").walkTopDown().filter { it.isFile }.associate { it.relativeTo(File(dir, "classes")).path to it.readBytes() })
        // A null versionCode adds no attribute at all, so the manifest carries one only when a
        // test asks for it.
        val manifest = """<manifest xmlns:android="http://schemas.android.com/apk/res/android" ${versionCode?.let { "android:versionCode=\"$it\"" }.orEmpty()}/>"""
        return File(dir, "lib.aar").also {
            zip(it, mapOf("classes.jar" to classes.readBytes(), "AndroidManifest.xml" to manifest.toByteArray(), "proguard.txt" to proguard.toByteArray()))
        }
    }

    private fun zip(file: File, entries: Map<String, ByteArray>) = ZipOutputStream(file.outputStream()).use { zip ->
        entries.forEach { (name, bytes) -> zip.putNextEntry(ZipEntry(name)); zip.write(bytes) }
    }

    /**
     * Reads a file property of any task by name through its getter, e.g. aarFile on apiDumpRelease
     * calls getAarFile. This lets one loop reach properties of different task classes.
     */
    private fun Project.file(task: String, property: String): RegularFileProperty =
        tasks.getByName(task).let { it.javaClass.getMethod("get${property.replaceFirstChar(Char::uppercase)}").invoke(it) as RegularFileProperty }

    /**
     * Matching the See diff above text makes sure the check failed on a difference rather than on
     * a missing dump.
     */
    private fun assertFails(task: String, hint: String) {
        val failure = assertThrows<AarCheckException> { project.run(task) }
        assertTrue(failure.message!!.contains("See diff above. You can run :$hint task"), failure.message)
    }

    @Test
    fun `the plugin wires each library variant's aar to its tasks`() {
        val apiDump = project.tasks.getByName("apiDumpRelease") as ApiDump
        assertEquals("build/outputs/aar", apiDump.aarFile.get().asFile.parentFile.relativeTo(project.projectDir).path)
        assertTrue(apiDump.aarFile.get().asFile.name.endsWith("release.aar"))
        // Only direct dependencies are read, and the aggregate must hold both variant tasks and
        // nothing else.
        val aggregate = project.tasks.getByName("apiDump").taskDependencies.getDependencies(null).map(Task::getName)
        assertEquals(setOf("apiDumpDebug", "apiDumpRelease"), aggregate.toSet())
        assertEquals(File(project.projectDir, "aar-check/release/api.txt"), apiDump.apiDumpFile.get().asFile)
    }

    @Test
    fun `each dump passes its check and a change fails it with a diff`() {
        val before = aar()
        // Every kind of output differs here: run returns int, versionCode is 2 and the keep rule
        // names another class.
        val after = aar(mapOf("com/example/lib/Api.java" to "package com.example.lib; public class Api { public int run() { return 1; } }"), 2, "-keep class b")
        val pom = File(project.projectDir, "lib.pom").apply { writeText("<project>1</project>") }
        val module = File(project.projectDir, "lib.module")
        fun module(version: String, buildId: String, sha: String) = module.writeText(
            """{"createdBy":{"gradle":{"version":"$version","buildId":"$buildId"}},"variants":[{"files":[{"size":1,"sha512":"$sha","sha256":"$sha","sha1":"$sha","md5":"$sha"}]}]}"""
        )
        // Each entry sets the baseline input and then, when asked, the changed one. For module
        // only the gradle version differs. For dependencies the new dependency is added after the
        // tasks were configured, and the check must still notice it.
        val changes = mapOf<String, (Boolean) -> Unit>(
            "api" to { changed -> project.file("apiDumpRelease", "aarFile").set(if (changed) after else before) },
            "manifest" to { changed -> project.file("manifestDumpRelease", "aarFile").set(if (changed) after else before) },
            "proguard" to { changed -> project.file("proguardDumpRelease", "aarFile").set(if (changed) after else before) },
            "pom" to { changed -> pom.writeText("<project>${if (changed) 2 else 1}</project>") },
            "module" to { changed -> module("8.10", "id", "1"); if (changed) module("8.11", "id", "1") },
            "dependencies" to { changed -> if (changed) project.dependencies.add("implementation", "com.example:two:1.0") },
        )
        // Each check's aar is bound to its dump task's property rather than copied, so switching
        // the dump's aar also switches the check's.
        listOf("api", "manifest", "proguard").forEach { name ->
            project.file("${name}CheckRelease", "aarFile").set(project.file("${name}DumpRelease", "aarFile"))
        }
        // Both tasks of a pair read the same file, so a change means rewriting that file in place.
        listOf("pom", "module").forEach { name ->
            project.file("${name}DumpRelease", "${name}File").set(if (name == "pom") pom else module)
            project.file("${name}CheckRelease", "${name}File").set(if (name == "pom") pom else module)
        }
        // Order matters: baseline dump and check run together and must pass, then the input
        // changes and the check alone must fail against the stale dump.
        changes.forEach { (name, change) ->
            change(false)
            project.run("${name}DumpRelease", "${name}CheckRelease")
            change(true)
            assertFails("${name}CheckRelease", "${name}Dump")
        }
    }

    @Test
    fun `the module check ignores build id and hashes, the manifest check fills in the version code`() {
        val module = File(project.projectDir, "lib.module").apply {
            writeText("""{"createdBy":{"gradle":{"buildId":"a"}},"variants":[{"files":[{"size":1,"sha512":"1","sha256":"1","sha1":"1","md5":"1"}]}]}""")
        }
        project.file("moduleDumpRelease", "moduleFile").set(module)
        project.file("moduleCheckRelease", "moduleFile").set(module)
        project.run("moduleDumpRelease")
        // Build id, size and every hash change, yet the check still passes.
        module.writeText("""{"createdBy":{"gradle":{"buildId":"b"}},"variants":[{"files":[{"size":2,"sha512":"2","sha256":"2","sha1":"2","md5":"2"}]}]}""")
        project.run("moduleCheckRelease")

        // The dump is made from a versionCode 5 aar while the check reads one with 6.
        project.file("manifestDumpRelease", "aarFile").set(aar(versionCode = 5))
        project.file("manifestCheckRelease", "aarFile").set(aar(versionCode = 6))
        project.run("manifestDumpRelease")
        val manifestCheck = project.tasks.getByName("manifestCheckRelease") as io.appmetrica.gradle.aarcheck.tasks.ManifestCheck
        // Set to 6, the check matches the current aar even though the dump holds 5; set to 5, it
        // fails.
        manifestCheck.versionCode.set("6")
        project.run("manifestCheckRelease")
        manifestCheck.versionCode.set("5")
        assertFails("manifestCheckRelease", "manifestDump")
    }

    @Test
    fun `the api dump shows clear names from the mapping file and checks the package`() {
        // Package a with class a holding field a, method a taking b and method b taking int.
        val obfuscated = aar(
            mapOf(
                "a/a.java" to "package a; public class a { public int a; public void a(b x) {} public void b(int x) {} }",
                "a/b.java" to "package a; public class b {}",
            )
        )
        val mapping = File(project.projectDir, "mapping.txt").apply {
            // Maps a.a to com.example.Api, its field a to count and its method a taking
            // com.example.Data to process. It also maps a.b to com.example.Data. Method b is not
            // listed.
            writeText("com.example.Api -> a.a:\n    int count -> a\n    void process(com.example.Data) -> a\ncom.example.Data -> a.b:\n")
        }
        val dump = project.tasks.getByName("apiDumpRelease") as ApiDump
        dump.aarFile.set(obfuscated)
        dump.mappingFile.set(mapping)
        project.run("apiDumpRelease")
        val text = dump.apiDumpFile.get().asFile.readText()
        assertTrue(text.contains("public class OBFUSCATED[com.example.Api] {"), text)
        assertTrue(text.contains("    public int OBFUSCATED[count]\n"), text)
        assertTrue(text.contains("    public void OBFUSCATED[process](OBFUSCATED[com.example.Data])\n"), text)
        assertTrue(text.contains("    public void b(int)\n"), text)

        val check = project.tasks.getByName("apiCheckRelease") as ApiCheck
        check.aarFile.set(obfuscated)
        check.mappingFile.set(mapping)
        // The package check reads the aar without the mapping, so the renamed package a passes and
        // the clear com.example fails.
        check.packageName.set("a")
        project.run("apiCheckRelease")
        check.packageName.set("com.example")
        val failure = assertThrows<AarCheckException> { project.run("apiCheckRelease") }
        assertTrue(failure.message!!.endsWith("is outside of package com.example"), failure.message)
    }

    @Test
    fun `forbidden imports and methods are found`() {
        val imports = project.tasks.getByName("importsCheckRelease") as ImportsCheck
        imports.aarFile.set(aar())
        // With the empty default nothing is forbidden, so the first run passes.
        project.run("importsCheckRelease")
        imports.forbiddenImports.set(listOf("java.util.ArrayList"))
        val importFailure = assertThrows<AarCheckException> { project.run("importsCheckRelease") }
        assertEquals("Found forbidden import 'java.util.ArrayList' in 'com.example.lib.Api'", importFailure.message)

        val methods = project.tasks.getByName("methodsCheckRelease") as MethodsCheck
        methods.aarFile.set(aar())
        project.run("methodsCheckRelease")
        // Listing requireNonNull under java.util.Objects makes Api fail, with the exact message
        // checked below.
        methods.forbiddenMethods.set(mapOf("java.util.Objects" to listOf("requireNonNull")))
        val methodFailure = assertThrows<AarCheckException> { project.run("methodsCheckRelease") }
        assertEquals("Found forbidden method - java.util.Objects.requireNonNull in class - com.example.lib.Api", methodFailure.message)
    }
}
