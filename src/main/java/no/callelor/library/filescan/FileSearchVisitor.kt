/*
 * Filters a Files.walkFileTree traversal: preVisitDirectory prunes subtrees by lowercase name or
 * exact path, and visitFile appends each accepted regular file to the caller's result list in walk
 * order. That list is shared with the caller and grows during the walk.
 */
package no.callelor.library.filescan

import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import java.util.Locale
import no.callelor.common.Logger
import no.callelor.library.machine.filescan.model.FileEntry

class FileSearchVisitor internal constructor(
    private val root: Path,
    private val excludedDirectoryNames: Set<String>,
    private val skipDirs: Set<Path>,
    private val matchesExtension: (String) -> Boolean,
    private val minModifiedMillis: Long?,
    private val result: MutableList<FileEntry>,
) : SimpleFileVisitor<Path>() {

    override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes): FileVisitResult {
        // The root is always walked, even if its name is in excludedDirectoryNames.
        if (dir == root) return FileVisitResult.CONTINUE
        // Only the lowercase name is compared, so excludedDirectoryNames must hold lowercase
        // entries, as findFiles provides; fileName is null for a nameless path such as a
        // filesystem root.
        val name = dir.fileName?.toString()?.lowercase(Locale.ROOT)
        return if (name != null && name in excludedDirectoryNames) {
            FileVisitResult.SKIP_SUBTREE
        }
        else if (dir in skipDirs) {
            FileVisitResult.SKIP_SUBTREE
        }
        else FileVisitResult.CONTINUE
    }

    override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
        // When no FOLLOW_LINKS option is given, as in findFiles, symlinks and directories reached
        // at maxDepth arrive here as non-regular and are dropped.
        if (!attrs.isRegularFile) return FileVisitResult.CONTINUE
        val pathStr = file.toString()
        if (!matchesExtension(pathStr)) return FileVisitResult.CONTINUE
        val modified = attrs.lastModifiedTime().toMillis()
        // A null minimum disables the age filter; the bound is inclusive, so a file modified
        // exactly at minModifiedMillis is kept.
        if (minModifiedMillis != null && modified < minModifiedMillis) return FileVisitResult.CONTINUE
        result.add(
            FileEntry(
            relativePath = root.relativize(file).toString(),
            path = pathStr,
            lastModified = modified,
            sizeBytes = attrs.size()
        )
        )
        return FileVisitResult.CONTINUE
    }

    /**
     * Unreadable paths are logged and skipped, so one access error does not abort the whole walk.
     */
    override fun visitFileFailed(file: Path, exc: IOException): FileVisitResult {
        Logger.debug("MachineFileWalker", "Skipping unreadable path $file: ${exc.message}")
        return FileVisitResult.CONTINUE
    }
}
