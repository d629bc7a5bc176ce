// Stand-in for the Gradle launcher: builds a project in-process with Gradle's ProjectBuilder,
// evaluates its build.gradle and runs the named tasks, dependencies first.
package io.appmetrica.gradle.stubs

import org.gradle.api.Project
import org.gradle.api.Task
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.provider.Provider
import org.gradle.testfixtures.ProjectBuilder
import java.io.File
import java.util.jar.JarOutputStream
import java.util.jar.Manifest
import java.util.zip.ZipFile
import kotlin.system.exitProcess

object GradleHost {

    private val workDir = File(System.getProperty("java.io.tmpdir"), "gradle-host")

    /**
     * Gradle finds its modules through `java.class.path`: each module manifest of the API jar
     * goes to a `NAME/out/production/classes` directory (its runtime list emptied, as the API jar
     * holds all the classes), and an empty javax.inject jar stands for that external module.
     */
    private val classPathPrepared: Unit by lazy {
        val classPath = System.getProperty("java.class.path").split(File.pathSeparator)
        val apiJar = classPath.first { File(it).name.startsWith("gradle-api-") }
        val extra = mutableListOf<String>()
        ZipFile(apiJar).use { zip ->
            zip.entries().asSequence().filter { it.name.matches(Regex("gradle-.+-classpath\\.properties")) }.forEach { entry ->
                val module = entry.name.removePrefix("gradle-").removeSuffix("-classpath.properties")
                val dir = File(workDir, "modules/$module/out/production/classes").apply { mkdirs() }
                val text = zip.getInputStream(entry).bufferedReader().readText()
                File(dir, entry.name).writeText(text.replace(Regex("(?m)^runtime=.*$"), "runtime="))
                extra += dir.path
            }
        }
        val inject = File(workDir, "javax.inject-1.0.jar")
        if (!inject.exists()) JarOutputStream(inject.outputStream(), Manifest()).close()
        extra += inject.path
        System.setProperty("java.class.path", (classPath + extra).joinToString(File.pathSeparator))
        Unit
    }

    /** The project in [dir], with its build.gradle evaluated. */
    fun project(dir: File): Project {
        classPathPrepared
        val project = ProjectBuilder.builder()
            .withProjectDir(dir)
            .withGradleUserHomeDir(File(workDir, "user-home"))
            .build()
        (project as ProjectInternal).evaluate()
        return project
    }

    /**
     * Executes the tasks' actions, the tasks they depend on first and every task once. Only
     * `dependsOn` is followed: what a compile task makes in a full build must already be in place.
     */
    fun run(project: Project, taskPaths: List<String>) {
        val done = mutableSetOf<Task>()
        fun dependencies(of: Any?): List<Task> = when (of) {
            is Task -> listOf(of)
            is String -> listOf(project.tasks.getByPath(of))
            is Provider<*> -> dependencies(of.get())
            is Iterable<*> -> of.flatMap(::dependencies)
            else -> emptyList()
        }
        fun execute(task: Task) {
            if (!done.add(task)) return
            dependencies(task.dependsOn).sortedBy { it.path }.forEach(::execute)
            println("> Task ${task.path}")
            task.outputs.files.forEach { it.parentFile.mkdirs() }
            task.actions.forEach { it.execute(task) }
        }
        taskPaths.forEach { execute(project.tasks.getByPath(it)) }
    }
}

/** `./run <project dir> <task>...` */
fun main(args: Array<String>) {
    val status = try {
        GradleHost.run(GradleHost.project(File(args[0]).absoluteFile), args.drop(1))
        println("BUILD SUCCESSFUL")
        0
    } catch (e: Throwable) {
        println("BUILD FAILED")
        generateSequence(e) { it.cause }.mapNotNull { it.message }.distinct().forEach { println("> $it") }
        1
    }
    exitProcess(status)
}
