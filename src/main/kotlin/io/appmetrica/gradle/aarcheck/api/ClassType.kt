/*
 * The kinds of Java type, each paired with its declaration keyword.
 */
package io.appmetrica.gradle.aarcheck.api

enum class ClassType(val keyword: String) {
    CLASS("class"),
    INTERFACE("interface"),
    ENUM("enum"),
    ANNOTATION("@interface"),
}
