/*
 * Orders classes by their full names, compared with compareValues.
 */
package io.appmetrica.gradle.aarcheck.api

internal class ClassFullNameComparator : Comparator<Class> {

    override fun compare(a: Class, b: Class): Int = compareValues(a.fullName, b.fullName)
}
