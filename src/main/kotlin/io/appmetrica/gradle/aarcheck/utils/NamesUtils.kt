package io.appmetrica.gradle.aarcheck.utils

object NamesUtils {

    /**
     * "a.b.C" -> "a/b/C", the form of jar entries and of constant pool class names.
     */
    fun unfixPackageName(name: String): String = name.replace('.', '/')

    /**
     * "a/b/C" -> "a.b.C".
     */
    fun fixPackageName(name: String): String = name.replace('/', '.')

    /**
     * Jar entry "a/b/C$D.class" -> "a.b.C$D", the name ClassPool.get takes.
     */
    fun getFullClassName(entryName: String): String = fixPackageName(entryName.removeSuffix(".class"))
}
