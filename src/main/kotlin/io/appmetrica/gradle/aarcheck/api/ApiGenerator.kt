package io.appmetrica.gradle.aarcheck.api

import io.appmetrica.gradle.aarcheck.api.parser.javassist.JavassistParser
import io.appmetrica.gradle.aarcheck.utils.MappingFile
import java.io.File

object ApiGenerator {

    /**
     * The API text of the aar's classes.jar; with a mapping file, renamed items show their clear names.
     */
    fun generate(aarFile: File, mappingFile: File?): String =
        ApiSerializer(NameProvider(mappingFile?.let(::MappingFile))).serialize(JavassistParser().parseAar(aarFile))

    fun generateTo(aarFile: File, dumpFile: File, mappingFile: File?) {
        dumpFile.writeText(generate(aarFile, mappingFile))
    }
}
