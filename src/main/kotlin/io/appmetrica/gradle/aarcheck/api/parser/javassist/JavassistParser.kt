/*
 * Reads every class entry of a jar by adding the jar to a new ClassPool and looking each class up
 * by a name derived from its entry path. Each class is converted through JavassistClass.
 */
package io.appmetrica.gradle.aarcheck.api.parser.javassist

import io.appmetrica.gradle.aarcheck.api.Class
import io.appmetrica.gradle.aarcheck.api.parser.Parser
import io.appmetrica.gradle.aarcheck.utils.NamesUtils
import io.appmetrica.gradle.aarcheck.utils.isClass
import java.util.jar.JarFile
import javassist.ClassPool

public class JavassistParser : Parser() {
    override fun parseJar(jarFile: JarFile): List<Class> {
        // A fresh pool per call keeps classes from separate jars apart.
        val classPool = ClassPool()
        classPool.appendClassPath(jarFile.name)

        return jarFile
            .stream()
            .filter { it.isClass() }
            .map { entry ->
                val ctClass = classPool.get(NamesUtils.getFullClassName(entry.name))
                JavassistClass.from(ctClass)
            }
            .toList()
    }
}
