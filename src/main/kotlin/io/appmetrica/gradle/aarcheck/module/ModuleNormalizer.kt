/*
 * Rewrites module JSON so values that change between builds become fixed placeholders, letting two
 * builds of the same module compare equal as pretty-printed text.
 */
package io.appmetrica.gradle.aarcheck.module

import groovy.json.JsonBuilder
import groovy.json.JsonSlurper

object ModuleNormalizer {

    fun normalize(module: String): String {
        val json = JsonSlurper().parseText(module) as Map<*, *>
        // A missing createdBy or gradle object, or a missing variants or files list, makes the
        // unchecked cast throw instead of being skipped.
        json.getMap("createdBy").getMap("gradle")["buildId"] = "<random-string>"
        json.getList("variants").forEach { variant ->
            variant.getList("files").forEach { file ->
                file["size"] = -1
                // Each file's size and checksums are overwritten in place, because they change
                // whenever the artifact bytes change.
                file["sha512"] = "<sha512>"
                file["sha256"] = "<sha256>"
                file["sha1"] = "<sha1>"
                file["md5"] = "<md5>"
            }
        }
        // A newline is appended to the pretty-printed text, so a dump without that final newline
        // shows up as a difference.
        return "${JsonBuilder(json).toPrettyString()}\n"
    }

    private fun Map<*, *>.getMap(key: String): MutableMap<String, Any> {
        return this.get(key) as MutableMap<String, Any>
    }

    private fun Map<*, *>.getList(key: String): List<MutableMap<String, Any>> {
        return get(key) as List<MutableMap<String, Any>>
    }
}
