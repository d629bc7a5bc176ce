/*
 * Reads the whole mapping once at construction into three maps; after that every getter is a plain
 * lookup that returns null for names the mapping lacks. Class keys are renamed names, but field
 * and method keys begin with the clear class name. A caller therefore resolves the class first and
 * passes its clear name on.
 */
package io.appmetrica.gradle.aarcheck.utils

import java.io.File
import javassist.bytecode.SignatureAttribute
import proguard.obfuscate.MappingProcessor
import proguard.obfuscate.MappingReader

/**
 * An R8/ProGuard mapping file: gives the clear names of obfuscated classes, fields and methods.
 */
class MappingFile(file: File) {

    /**
     * Renamed full class name to clear one, e.g. a.a to com.example.Api.
     */
    private val classNames = mutableMapOf<String, String>()
    private val fieldNames = mutableMapOf<Pair<String, String>, String>()
    // (clear class, obfuscated method, clear argument types) -> clear method name
    private val methodNames = mutableMapOf<Triple<String, String, String>, String>()

    init {
        MappingReader(file).pump(object : MappingProcessor {
            override fun processClassMapping(className: String, newClassName: String): Boolean {
                // Returning true asks the reader to go on with this class's member lines.
                classNames[newClassName] = className
                return true
            }

            override fun processFieldMapping(
                className: String, fieldType: String, fieldName: String, newClassName: String, newFieldName: String
            ) {
                fieldNames[className to newFieldName] = fieldName
            }

            override fun processMethodMapping(
                className: String, firstLineNumber: Int, lastLineNumber: Int, methodReturnType: String,
                methodName: String, methodArguments: String, newClassName: String, newFirstLineNumber: Int,
                newLastLineNumber: Int, newMethodName: String
            ) {
                // methodArguments holds the clear argument types as the mapping writes them,
                // separated by commas.
                methodNames[Triple(className, newMethodName, methodArguments)] = methodName
            }
        })
    }

    fun getClassName(obfuscatedFullName: String): String? = classNames[obfuscatedFullName]

    fun getFieldName(clearClassName: String, obfuscatedName: String): String? =
        fieldNames[clearClassName to obfuscatedName]

    /**
     * [nativeSignature] is the method's descriptor in the obfuscated code; its argument types are
     * turned into clear names to tell overloads apart.
     */
    fun getMethodName(clearClassName: String, obfuscatedName: String, nativeSignature: String): String? {
        // For descriptor (La/b;)V the argument a.b becomes com.example.Data when the mapping names
        // it, so the key matches the clear types stored above. Primitives such as int stay as they
        // are.
        val arguments = SignatureAttribute.toMethodSignature(nativeSignature).parameterTypes.joinToString(",") {
            val name = it.jvmTypeName().replace(Regex("<.*>"), "")
            // Array brackets are split off, the element type is renamed, then the brackets are put
            // back, e.g. a.b[] becomes com.example.Data[].
            val element = name.substringBefore("[")
            (getClassName(element) ?: element) + name.substring(element.length)
        }
        return methodNames[Triple(clearClassName, obfuscatedName, arguments)]
    }
}
