/*
 * Runs three publishing tasks from start to finish on a throwaway project: copying a publication
 * out of the local Maven repository, writing checksum files, and uploading a bundle over HTTP.
 * Each test registers the task, sets its properties, runs it with the run helper and checks the
 * files it leaves behind. The JVM-wide system properties user.home and mavenCentralUrl steer where
 * the tasks read from or send to, so they are set before each run and restored in finally. The
 * failure cases change a property on the task that is already registered and run it again.
 */
package io.appmetrica.gradle

import io.appmetrica.gradle.publishing.tasks.CopyMavenLocalPublicationTask
import io.appmetrica.gradle.publishing.tasks.GenerateHashesTask
import io.appmetrica.gradle.publishing.tasks.UploadToMavenCentralTask
import io.appmetrica.gradle.stubs.CentralStandIn
import org.gradle.api.GradleException
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.File
import java.nio.file.Files

class PublishingTest {

    /**
     * The group and version here give the com/example/.../1.0 paths that every test below builds
     * by hand.
     */
    private val project = gradleProject("group = 'com.example'\nversion = '1.0'")

    @Test
    fun `copies a publication from the local maven repository`() {
        val home = Files.createTempDirectory("home").toFile()
        File(home, ".m2/repository/com/example/lib/1.0/lib-1.0.jar").apply { parentFile.mkdirs() }.writeText("jar")
        val userHome = System.getProperty("user.home")
        // The expected message shows the repository is looked up under user.home, so a temp folder
        // keeps the real one out of the test; finally restores the property because it is
        // JVM-wide.
        System.setProperty("user.home", home.path)
        try {
            val copy = project.tasks.register("copy", CopyMavenLocalPublicationTask::class.java) {
                artifactIds.set(listOf("lib"))
                outputDirectory.set(project.layout.buildDirectory.dir("out"))
            }.get()
            project.run("copy")
            assertEquals("jar", File(project.buildDir, "out/com/example/lib/1.0/lib-1.0.jar").readText())

            // Each run call starts with an empty set of finished tasks, so the same task instance
            // runs again with the new list.
            copy.artifactIds.set(listOf("other"))
            val failure = assertThrows<IllegalStateException> { project.run("copy") }
            assertEquals("Artifact other not found at ${home.path}/.m2/repository/com/example/other/1.0", failure.message)
        } finally {
            System.setProperty("user.home", userHome)
        }
    }

    @Test
    fun `writes md5, sha1 and sha256 of the input artifacts into the output directory`() {
        val dir = File(project.buildDir, "repo/com/example/lib/1.0").apply { mkdirs() }
        // notes.txt has none of the checked extensions and must get no checksum file, as the last
        // assertion shows.
        listOf("lib-1.0.jar", "lib-1.0.pom", "lib-1.0.aar", "lib-1.0.module", "notes.txt").forEach { File(dir, it).writeText("abc") }
        project.tasks.register("hashes", GenerateHashesTask::class.java) {
            inputDirectory.set(File(project.buildDir, "repo"))
            outputDirectory.set(File(project.buildDir, "hashes"))
        }
        project.run("hashes")
        val hashes = File(project.buildDir, "hashes/com/example/lib/1.0")
        listOf("jar", "pom", "aar", "module").forEach {
            assertEquals("900150983cd24fb0d6963f7d28e17f72", File(hashes, "lib-1.0.$it.md5").readText())
            assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", File(hashes, "lib-1.0.$it.sha1").readText())
            assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", File(hashes, "lib-1.0.$it.sha256").readText())
        }
        assertFalse(File(hashes, "notes.txt.md5").exists())
    }

    @Test
    fun `uploads the bundle to the publisher api, a wrong password fails`() {
        val storage = Files.createTempDirectory("central").toFile()
        // Port 0 lets the system choose a free port, and url reports the port actually bound.
        val central = CentralStandIn(0, "user", "secret", storage).start()
        System.setProperty("mavenCentralUrl", central.url)
        try {
            // The bytes include a CR LF pair and a negative byte, so the equality check below
            // shows the multipart body arrived byte for byte.
            val bundle = File(project.projectDir, "bundle.zip").apply { writeBytes(byteArrayOf(0, 1, 2, 13, 10, -1)) }
            val upload = project.tasks.register("upload", UploadToMavenCentralTask::class.java) {
                username.set("user")
                password.set("secret")
                automaticPublish.set(true)
                artifact.set(bundle)
            }.get()
            project.run("upload")
            val uploaded = storage.listFiles()!!.single()
            // The server stores each bundle as id-publishingType.zip, so this suffix shows
            // automaticPublish was sent as AUTOMATIC.
            assertEquals(true, uploaded.name.endsWith("-AUTOMATIC.zip"))
            assertArrayEquals(bundle.readBytes(), uploaded.readBytes())

            upload.password.set("wrong")
            val failure = assertThrows<GradleException> { project.run("upload") }
            // The changed password no longer matches the server's Bearer token, which answers 401
            // with the body Invalid token, and the task puts both in its message.
            assertEquals("Upload of bundle.zip failed with 401: Invalid token", failure.message)
        } finally {
            central.stop()
            System.clearProperty("mavenCentralUrl")
        }
    }
}
