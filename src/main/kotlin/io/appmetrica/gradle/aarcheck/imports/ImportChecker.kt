/*
 * Fails the build when any compiled class in an AAR references a forbidden class. The AAR is
 * opened as a zip and its classes.jar is extracted and opened as a jar. Javassist then loads each
 * class entry from that jar so that its constant pool can be searched. Forbidden names are
 * converted once with NamesUtils for matching, and the matched name is converted back only for the
 * error message.
 */
package io.appmetrica.gradle.aarcheck.imports

import io.appmetrica.gradle.aarcheck.AarCheckException
import io.appmetrica.gradle.aarcheck.utils.NamesUtils
import io.appmetrica.gradle.aarcheck.utils.extractEntry
import io.appmetrica.gradle.aarcheck.utils.isClass
import java.io.File
import java.util.Collections
import java.util.jar.JarFile
import java.util.zip.ZipFile
import javassist.ClassPool

internal object ImportChecker {

    fun check(aarFile: File, forbiddenImports: List<String>) {
        // An empty list can never match, so the archives are not opened at all.
        if (forbiddenImports.isEmpty()) {
            return
        }

        val forbiddenImportsInIdeFormat = forbiddenImports.map { NamesUtils.unfixPackageName(it) }

        ZipFile(aarFile).use { aarZipFile ->
            JarFile(
                aarZipFile.extractEntry("classes.jar")
            ).use { jarFile ->
                val javassist = ClassPool().apply {
                    appendClassPath(jarFile.name)
                }
                val entries = Collections.list(jarFile.entries())
                val classes = entries
                    .filter { it.isClass() }

                classes.forEach { file ->
                    // Forbidden classes themselves are not checked
                    val className = file.name.dropLast(".class".length)
                    if (forbiddenImportsInIdeFormat.contains(className)) {
                        return@forEach
                    }

                    val ctClass = javassist.get(NamesUtils.getFullClassName(file.name))

                    val importsInClass = ctClass.classFile.constPool.classNames
                    val foundForbiddenImports = forbiddenImportsInIdeFormat.intersect(importsInClass)

                    // Only the first match is reported, and the throw ends the scan at the first
                    // offending class in jar entry order.
                    if (foundForbiddenImports.isNotEmpty()) {
                        val forbiddenImport = NamesUtils.fixPackageName(foundForbiddenImports.first())
                        throw AarCheckException("Found forbidden import '$forbiddenImport' in '${ctClass.name}'")
                    }
                }
            }
        }
    }
}
