package io.appmetrica.gradle.aarcheck.utils

import com.github.difflib.UnifiedDiffUtils

object DiffUtils {

    /**
     * A unified line diff of [old] and [new], or null when they are equal.
     */
    fun diff(old: String, new: String, oldName: String, newName: String): String? {
        val oldLines = old.lines()
        val newLines = new.lines()
        val patch = com.github.difflib.DiffUtils.diff(oldLines, newLines)
        if (patch.deltas.isEmpty()) {
            return null
        }
        return UnifiedDiffUtils.generateUnifiedDiff(oldName, newName, oldLines, patch, 3).joinToString("\n")
    }
}
