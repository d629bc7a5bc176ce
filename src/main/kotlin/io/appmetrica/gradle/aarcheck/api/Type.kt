/*
 * Type reference. fullName joins packageName and name, leaving out arguments and arrayDim.
 */
package io.appmetrica.gradle.aarcheck.api

data class Type(val packageName: String?,
                val name: String,
                val arguments: List<TypeArgument>,
                val arrayDim: Int) {
    val fullName = (packageName?.let { "$it." } ?: "") + name
}
