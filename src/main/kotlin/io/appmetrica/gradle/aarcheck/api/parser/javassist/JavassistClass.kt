/*
 * Builds the API class model from a javassist class. Class-level data is read first, then fields
 * and methods are converted against that class, and a copy carrying them is returned. Generic
 * signature data is preferred over raw class file data when present.
 */
package io.appmetrica.gradle.aarcheck.api.parser.javassist

import io.appmetrica.gradle.aarcheck.api.Class
import io.appmetrica.gradle.aarcheck.api.ClassType

import javassist.CtClass
import javassist.Modifier
import javassist.bytecode.AccessFlag
import javassist.bytecode.SignatureAttribute

internal object JavassistClass {

    fun from(ctClass: CtClass): Class {
        // Null when the class has no generic signature, so each use below falls back to the raw
        // class file.
        val signature = ctClass.genericSignature
            ?.let { SignatureAttribute.toClassSignature(it) }

        // A superclass from the signature keeps its type arguments, otherwise the raw superclass
        // name is used.
        val superClass = signature?.superClass
            ?.let(JavassistType::from)
            ?: JavassistType.from(ctClass.classFile.superclass)

        // Fields and methods start empty because each one needs the declaring class; a
        // java.lang.Object superclass becomes null.
        val clazz = Class(
            modifier = Utils.getAccessModifier(ctClass.modifiers),
            type = when {
                // An annotation type is also an interface, so this check must come first.
                ctClass.isAnnotation -> ClassType.ANNOTATION
                ctClass.isInterface -> ClassType.INTERFACE
                ctClass.isEnum -> ClassType.ENUM
                else -> ClassType.CLASS
            },
            packageName = ctClass.packageName,
            name = ctClass.simpleName,
            genericParameters = signature?.parameters
                ?.map(JavassistTypeParameter::from)
                ?: emptyList(),
            superClass = superClass
                .let { it.takeUnless { it.fullName == "java.lang.Object" } },
            interfaces = signature?.interfaces
                ?.map { JavassistType.from(it) }
                ?: ctClass.classFile.interfaces
                    .map { JavassistType.from(it) },
            isSynthetic = (ctClass.modifiers and AccessFlag.SYNTHETIC) != 0, // Отсутствует в javassist.Modifiers
            isAbstract = Modifier.isAbstract(ctClass.modifiers),
            isStatic = Modifier.isStatic(ctClass.modifiers),
            isFinal = Modifier.isFinal(ctClass.modifiers),
            fields = emptyList(),
            methods = emptyList()
        )

        val fields = ctClass.declaredFields
            .map { JavassistField.from(clazz, it) }

        val methods = ctClass.declaredBehaviors
            .map { JavassistMethod.from(clazz, it) }

        // Fields and methods keep pointing at the earlier clazz instance with empty lists.
        return clazz.copy(
            fields = fields,
            methods = methods
        )
    }

}
