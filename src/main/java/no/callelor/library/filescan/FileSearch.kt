@file:JvmName("FileSearch")

package no.callelor.library.filescan

import java.nio.file.FileVisitOption
import java.nio.file.Files
import java.nio.file.Path
import java.util.Locale
import no.callelor.library.machine.filescan.model.FileEntry

/**
 * Walk the machine content tree and return every regular file whose path is accepted by
 * [matchesExtension] and whose modification time is at least [minModifiedMillis]. Directories whose
 * lowercase name matches any entry in [excludedDirectoryNames], or that are contained in
 * [skipDirs], are skipped.
 */
fun findFiles(
    root: Path,
    minModifiedMillis: Long?,
    matchesExtension: (path: String) -> Boolean,
    skipDirs: Set<Path> = emptySet(),
    excludedDirectoryNames: Set<String>,
    maxDepth: Int = Int.MAX_VALUE,
): List<FileEntry> {
    val result = mutableListOf<FileEntry>()
    // Without FOLLOW_LINKS, symbolic links are not followed into other trees.
    val options = emptySet<FileVisitOption>()
    // Lowercased with Locale.ROOT to match the visitor's case-insensitive, locale-independent
    // directory name check.
    val lowerExcludedDirectoryNames = excludedDirectoryNames.map { it.lowercase(Locale.ROOT) }.toSet()
    // maxDepth counts levels below root; 1 visits only root's direct entries.
    Files.walkFileTree(root, options, maxDepth, FileSearchVisitor(
        root = root,
        excludedDirectoryNames = lowerExcludedDirectoryNames,
        skipDirs = skipDirs,
        matchesExtension = matchesExtension,
        minModifiedMillis = minModifiedMillis,
        result = result
    ))
    return result
}
