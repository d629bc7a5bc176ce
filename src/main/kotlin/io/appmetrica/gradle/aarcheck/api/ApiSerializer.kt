/*
 * Renders classes as a Java-like text listing of their visible API. serialize drops hidden,
 * synthetic and anonim classes, sorts the rest by full name and passes each to appendClass.
 * appendClass splits visible members into enum values, fields and methods, wraps each non-empty
 * set in a BodyGroup, then writes the header and the groups. Field and method lines take their
 * names from nameProvider and write types through appendType, which recurses into type arguments.
 * The Appendable helpers return their receiver so that calls can be chained.
 */
package io.appmetrica.gradle.aarcheck.api

private val NULLABLE_ANNOTATIONS = listOf(
    "androidx.annotation.Nullable",
    "org.jetbrains.annotations.Nullable",
)

private val NONNULL_ANNOTATIONS = listOf(
    "androidx.annotation.NonNull",
    "org.jetbrains.annotations.NotNull",
)

/**
 * Types in these packages are printed by their bare name and are not passed to nameProvider.
 */
private val NOT_PRINT_PACKAGES = listOf(
    "java.lang"
)

// Appends every item with the appender, putting the delimiter between items but not after the last one.
internal fun <T> Appendable.appendList(
    list: List<T>,
    delimiter: String,
    appender: Appendable.(T) -> Unit
): Appendable {
    // An empty list appends nothing, and a single item gets no delimiter.
    list.forEachIndexed { index, item ->
        this.appender(item)
        if (index != list.lastIndex) {
            this.append(delimiter)
        }
    }
    return this
}

internal fun Appendable.appendTab(n: Int = 1): Appendable {
    // A tab is four spaces, so n = 2 writes eight.
    append("    ".repeat(n))
    return this
}

internal fun Appendable.newLine(): Appendable {
    append("\n")
    return this
}

/**
 * Writes the public and protected surface of classes as text, one class after another, so that
 * two versions of a library can be compared line by line.
 */
class ApiSerializer(val nameProvider: NameProvider) {

    /**
     * One block of a class body (enum values, fields or methods); blocks are parted by an empty line.
     */
    class BodyGroup(private val appender: (Appendable) -> Unit) {
        fun appendTo(appendable: Appendable) = appender(appendable)
    }

    /**
     * Each class ends with a newline, so the "\n" delimiter leaves one empty line between classes.
     */
    fun serialize(classes: List<Class>): String = StringBuilder()
        .appendList(
            classes.filter { it.modifier.isVisible && !it.isSynthetic && !it.isAnonim }.sortedWith(ClassFullNameComparator()),
            "\n"
        ) { appendClass(this, it) }
        .toString()

    private fun appendClass(appendable: Appendable, clazz: Class) {
        val visibleFields = clazz.fields.filter { it.modifier.isVisible && !it.isSynthetic }
        // This list is empty unless the class is an enum; EnumConstantPredicate decides which
        // fields count as values.
        val enumValues = visibleFields.filter { clazz.type == ClassType.ENUM && EnumConstantPredicate(clazz)(it) }
        // Subtraction keeps the original field order and removes the enum values.
        val fields = visibleFields - enumValues.toSet()
        val methods = clazz.methods.filter { it.modifier.isVisible && !it.isSynthetic && it.name != "<clinit>" }
        // Groups with no members are dropped, so a missing block leaves no stray empty line; the
        // order is always enum values, fields, methods.
        val groups = listOf(
            enumValues to EnumValuesAppender(enumValues),
            fields to FieldBodyGroupAppender(fields, this),
            methods to MethodBodyGroupAppender(methods, this),
        ).filter { it.first.isNotEmpty() }.map { BodyGroup(it.second) }

        val isClass = clazz.type == ClassType.CLASS
        // Abstract and final are printed only for plain classes, so interfaces, enums and
        // annotations never show them even when their flags are set.
        appendable.appendModifiers(clazz.modifier, clazz.isStatic, clazz.isAbstract && isClass, clazz.isFinal && isClass)
            .append(clazz.type.keyword).append(" ").append(nameProvider.getClassName(clazz))
        appendTypeParameters(appendable, clazz.genericParameters)
        clazz.superClass?.takeIf { isClass }?.let {
            appendable.append(" extends ")
            appendType(appendable, it)
        }
        // Annotation types never print their interfaces. An interface lists its super-interfaces
        // after "extends"; other types use "implements".
        if (clazz.interfaces.isNotEmpty() && clazz.type != ClassType.ANNOTATION) {
            appendable.append(if (clazz.type == ClassType.INTERFACE) " extends " else " implements ")
                .appendList(clazz.interfaces, ", ") { appendType(this, it) }
        }
        appendable.append(" {").newLine().appendList(groups, "\n", AppendBodyGroupFunction).append("}").newLine()
    }

    fun appendField(appendable: Appendable, field: Field) {
        // Fields are never printed as abstract.
        appendable.appendTab().appendModifiers(field.modifier, field.isStatic, false, field.isFinal)
        appendAnnotations(appendable, field.annotations)
        appendType(appendable, field.type)
        appendable.append(" ").append(nameProvider.getFieldName(field)).newLine()
    }

    fun appendMethod(appendable: Appendable, method: Method) {
        appendable.appendTab().appendModifiers(method.modifier, method.isStatic, method.isAbstract, method.isFinal)
        // A generic method gets a trailing space after its type parameters, for example "<T
        // extends Object> ".
        if (method.genericParameters.isNotEmpty()) {
            appendTypeParameters(appendable, method.genericParameters)
            appendable.append(" ")
        }
        appendAnnotations(appendable, method.annotations)
        // Constructors print no return type, only the name from nameProvider.
        if (!method.isConstructor) {
            appendType(appendable, method.returnType)
            appendable.append(" ")
        }
        appendable.append(nameProvider.getMethodName(method)).append("(")
            .appendList(method.params, ", ") { param ->
                appendAnnotations(this, param.annotations)
                appendType(this, param.type)
                // "..." is written after the parameter's full type, including any array suffix.
                if (param.isVarArgs) append("...")
            }
            .append(")").newLine()
    }

    private fun appendAnnotations(appendable: Appendable, annotations: List<Annotation>) {
        annotations.forEach {
            // Annotations outside both lists print nothing.
            when (it.type.fullName) {
                in NULLABLE_ANNOTATIONS -> appendable.append("@Nullable ")
                in NONNULL_ANNOTATIONS -> appendable.append("@NonNull ")
            }
        }
    }

    private fun appendType(appendable: Appendable, type: Type) {
        appendable.append(if (type.packageName in NOT_PRINT_PACKAGES) type.name else nameProvider.getClassName(type))
        if (type.arguments.isNotEmpty()) {
            appendable.append("<").appendList(type.arguments, ", ") { argument ->
                when (argument.wildcard) {
                    '*' -> append("?")
                    '+' -> append("? extends ")
                    '-' -> append("? super ")
                }
                argument.type?.let { appendType(this, it) }
            }.append(">")
        }
        // arrayDim 2 appends "[][]"; 0 appends nothing.
        appendable.append("[]".repeat(type.arrayDim))
    }

    private fun appendTypeParameters(appendable: Appendable, parameters: List<TypeParameter>) {
        if (parameters.isEmpty()) return
        appendable.append("<").appendList(parameters, ", ") { parameter ->
            append(parameter.name).append(" extends ")
            appendType(this, parameter.extend)
            parameter.interfaces.forEach {
                append(" & ")
                appendType(this, it)
            }
        }.append(">")
    }

    private fun Appendable.appendModifiers(
        modifier: AccessModifier,
        isStatic: Boolean,
        isAbstract: Boolean,
        isFinal: Boolean
    ): Appendable {
        // An empty keyword writes nothing, so no leading space is left. The order is always
        // access, static, abstract, final.
        if (modifier.keyword.isNotEmpty()) append(modifier.keyword).append(" ")
        if (isStatic) append("static ")
        if (isAbstract) append("abstract ")
        if (isFinal) append("final ")
        return this
    }
}
