package io.appmetrica.gradle.aarcheck.api

/**
 * Общий тип.
 * Например, в `class C<T extends ...>` `T` - это общий тип (дженерик).
 *
 * @param name Наименование общего типа, например `T`.
 * @param extend Указывает, что должен наследовать общий тип, например просто `java.lang.Object`.
 * @param interfaces Интерфейсы, которые должен реализовать общий тип.
 */
data class TypeParameter(
    val name: String,
    val extend: Type,
    val interfaces: List<Type>
)
