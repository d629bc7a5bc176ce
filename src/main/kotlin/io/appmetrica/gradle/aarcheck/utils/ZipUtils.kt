/*
 * Helpers that copy one archive entry to a temporary file or read it as UTF-8 text, and mark class
 * entries by name.
 */
package io.appmetrica.gradle.aarcheck.utils

import java.io.File
import java.io.FileOutputStream
import java.util.jar.JarEntry
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

fun ZipFile.extractEntry(entryName: String): File = extractEntry(getEntry(entryName))

fun ZipFile.extractEntry(entry: ZipEntry): File {
    // Slashes become underscores, so entry a/b.jar gives the flat suffix a_b.jar.
    val entryFile = File.createTempFile(name, entry.name.replace('/', '_'))
    // The copy is deleted only when the JVM exits.
    entryFile.deleteOnExit()
    getInputStream(entry).use { entryInput ->
        FileOutputStream(entryFile).use { entryFileOutput ->
            entryInput.copyTo(entryFileOutput)
        }
    }
    return entryFile
}

fun ZipFile.readFile(name: String): String {
    return getInputStream(getEntry(name)).use { stream ->
        stream.bufferedReader(Charsets.UTF_8).readText()
    }
}

fun JarEntry.isClass(): Boolean = name.endsWith(".class")
