package io.appmetrica.gradle.aarcheck.api.parser

import io.appmetrica.gradle.aarcheck.api.Class
import io.appmetrica.gradle.aarcheck.utils.extractEntry

import java.io.File
import java.util.jar.JarFile
import java.util.zip.ZipFile

/**
 * Базовый класс парсера.
 */
public abstract class Parser {

    /**
     * Парсит байт-код переданного jar-файла в API корректного формата, чтобы его можно было сравнить с другими API.
     * @param jarFile jar-файл, из которого нужно извлечь API.
     * @return API переданной библиотеки, с которым можно работать. Сами типы соответственно свои, не из классов целевой
     * библиотеки, поэтому, например, не получится у поля спросить `field.type is TypeEnum`, где класс `TypeEnum`
     * находится в целевой библиотеке.
     */
    public abstract fun parseJar(jarFile: JarFile): List<Class>

    /**
     * The jar is closed by `use` after parsing, so the returned classes must not depend on it
     * staying open.
     */
    public open fun parseJar(jarFile: File): List<Class> {
        JarFile(jarFile).use { return parseJar(it) }
    }

    /**
     * An AAR is a zip archive; only its classes.jar entry is parsed, and the archive is closed
     * afterwards.
     */
    public open fun parseAar(aarFile: File): List<Class> {
        return ZipFile(aarFile).use { parseJar(it.extractEntry("classes.jar")) }
    }
}
