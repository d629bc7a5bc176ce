/*
 * Fails the build when any class in an AAR's classes.jar references a forbidden method. Javassist
 * loads each class from the extracted jar. Each method reference in the class's constant pool is
 * looked up first by owning class name in the map, then by method name. The first match ends the
 * check with an exception.
 */
package io.appmetrica.gradle.aarcheck.kotlinassertions

import io.appmetrica.gradle.aarcheck.AarCheckException
import io.appmetrica.gradle.aarcheck.utils.NamesUtils
import io.appmetrica.gradle.aarcheck.utils.extractEntry
import io.appmetrica.gradle.aarcheck.utils.isClass
import java.io.File
import java.util.Collections
import java.util.jar.JarFile
import java.util.zip.ZipFile
import javassist.ClassPool
import javassist.bytecode.ConstPool

internal object ForbiddenMethodsChecker {

    /**
     * Keys are owner class names in the form that getMethodrefClassName returns, and values are
     * method names. For example, key K with the list [m] rejects any reference to K.m. Overloads
     * are not told apart, because only names are compared.
     */
    fun check(aarFile: File, forbiddenMethods: Map<String, List<String>>) {
        if (forbiddenMethods.isEmpty()) {
            return
        }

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
                classes
                    .forEach { file ->
                        val ctClass = javassist.get(NamesUtils.getFullClassName(file.name))

                        val constPool = ctClass.classFile.constPool
                        // Index 0 of a class file's constant pool is unused, so the scan starts at
                        // 1.
                        for (i in 1 until constPool.size) {
                            // Only plain method references are examined; every other entry kind,
                            // including interface method references, is skipped.
                            if (constPool.getTag(i) == ConstPool.CONST_Methodref) {
                                val className = constPool.getMethodrefClassName(i)
                                forbiddenMethods[className]?.run {
                                    if (contains(constPool.getMethodrefName(i))) {
                                        throw AarCheckException(
                                            "Found forbidden method - $className.${constPool.getMethodrefName(i)}" +
                                                " in class - ${ctClass.name}"
                                        )
                                    }
                                }
                            }
                        }
                    }
            }
        }
    }
}
