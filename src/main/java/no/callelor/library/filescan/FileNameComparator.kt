/*
 * Sorts paths by file name lowercased under the root locale, giving a case-insensitive order.
 */
package no.callelor.library.filescan

import java.nio.file.Path
import java.util.Comparator
import java.util.Locale

import kotlin.comparisons.compareValues

/**
 * Orders paths by their file name, case-insensitively.
 */
internal class FileNameComparator : Comparator<Path> {
    override fun compare(o1: Path, o2: Path): Int {
        // Names differing only in case compare as equal, under any default locale.
        return compareValues(o1.fileName.toString().lowercase(Locale.ROOT), o2.fileName.toString().lowercase(Locale.ROOT))
    }
}
