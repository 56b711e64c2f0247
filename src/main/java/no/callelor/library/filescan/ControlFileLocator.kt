package no.callelor.library.filescan

import java.io.IOException
import java.nio.file.DirectoryStream
import java.nio.file.Files
import java.nio.file.InvalidPathException
import java.nio.file.Path

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import no.callelor.common.Logger
import no.callelor.common.model.Failure
import no.callelor.common.model.Loading
import no.callelor.common.model.Resource
import no.callelor.common.model.Success
import no.callelor.library.files.FilePaths
import no.callelor.library.files.scan.model.ControlFileResult
import no.callelor.library.files.scan.model.FileSource
import no.callelor.library.machine.filescan.model.FileEntry

/**
 * Finds the control files that belong to a production directory. When the production directory itself
 * holds no control files, other folders are searched instead, chosen by a [SearchScope].
 */
class ControlFileLocator {
    private val logTag = "ControlFileLocator"

    /**
     * Finds the control files for [productionDirectory].
     *
     * @param productionDirectory the folder to find the control files for.
     * @param searchDirs folders to search as well when the production directory contains no control files
     * and [scope] is [SearchScope.Broad].
     * @param maxAgeMs the maximum age of control files to consider in milliseconds, or null for no age limit.
     * Defaults to 90 days.
     * @param excludedDirectoryNames the names of the directories which will not be searched.
     * @param scope which folders to search when the production directory contains no control files, see
     * [SearchScope].
     * @param controlFileFolderNames the names of the sibling folders to search when the production directory
     * contains no control files and [scope] is [SearchScope.ControlFileSiblingsOnly].
     */
    fun findControlFiles(productionDirectory: String, searchDirs: List<String> = emptyList(), maxAgeMs: Long? = 7_776_000_000L, excludedDirectoryNames: Set<String> = emptySet(), scope: SearchScope = SearchScope.Broad, controlFileFolderNames: List<String> = emptyList()): Flow<Resource<ControlFileResult>> = flow {
        emit(Loading)

        // Cutoff as an epoch-millisecond timestamp; files older than it are skipped. The default
        // 7,776,000,000 ms is 90 × 86,400,000, so 90 days. Null means no age limit.
        val oldestAllowed = maxAgeMs?.let { System.currentTimeMillis() - it }
        // A string that is no valid path fails like a missing directory.
        val productionFolder = try {
            Path.of(productionDirectory)
        } catch (e: InvalidPathException) {
            emit(Failure(e))
            return@flow
        }
        val isDirectory = Files.isDirectory(productionFolder)

        // Control files directly in the production folder win, and no other folder is searched.
        if (isDirectory) {
            val siblingFiles = findFiles(root = productionFolder, minModifiedMillis = oldestAllowed, matchesExtension = FilePaths::isControlFile, excludedDirectoryNames = excludedDirectoryNames)
            if (siblingFiles.isNotEmpty()) {
                emit(Success(ControlFileResult(files = siblingFiles, fileSource = FileSource.None)))
                return@flow
            }
        }

        // This runs even when the path is not a directory. With Broad scope its parent and the
        // configured folders can still yield files.
        val controlFileResult = locateControlFiles(path = productionFolder, searchDirs = searchDirs, scope = scope, controlFileFolderNames = controlFileFolderNames, oldestAllowed = oldestAllowed, excludedDirectoryNames = excludedDirectoryNames)
        when {
            controlFileResult != null -> emit(Success(controlFileResult))
            // An existing directory with no control files anywhere is a success with an empty
            // list, not a failure.
            isDirectory -> emit(Success(ControlFileResult(files = emptyList(), fileSource = FileSource.None)))
            else -> emit(Failure(Exception("The specified path is not a directory or does not exist.")))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Searches the folders chosen by [scope] for control files, skipping folders inside the production
     * folder and folders already searched. Files already found in an earlier folder are not added again.
     * Returns null when no control files are found.
     */
    private fun locateControlFiles(path: Path, searchDirs: List<String>, scope: SearchScope, controlFileFolderNames: List<String>, oldestAllowed: Long?, excludedDirectoryNames: Set<String>): ControlFileResult? {
        // Normalized so that distinct() and startsWith() compare the same form of each path.
        val productionFolder = path.toAbsolutePath().normalize()
        // Roots (no parent), missing folders and anything inside the production folder are
        // dropped, since the production folder was already searched.
        val searchFolders = when (scope) {
            SearchScope.Broad -> listOfNotNull(productionFolder.parent) + resolveSearchFolders(searchDirs)
            SearchScope.ControlFileSiblingsOnly -> listSiblingFolders(productionFolder, controlFileFolderNames)
        }.distinct().filter { it.parent != null && Files.isDirectory(it) && !it.startsWith(productionFolder) }

        // Keyed by path so the first folder to find a file keeps it; the linked map preserves
        // discovery order.
        val files = linkedMapOf<Any, FileEntry>()
        val folders = mutableListOf<String>()
        // Each search gets a snapshot of the folders done so far, so nested folders are not
        // searched twice.
        val searchedDirs = mutableSetOf(productionFolder)
        searchFolders.forEach { folder ->
            val locatedFiles = findFiles(root = folder, minModifiedMillis = oldestAllowed, matchesExtension = FilePaths::isControlFile, skipDirs = searchedDirs.toSet(), excludedDirectoryNames = ControlFileLocator.excludedDirectoryNames + excludedDirectoryNames, maxDepth = 6)
            searchedDirs.add(folder)
            val newFiles = locatedFiles.filterNot { it.path in files.keys }
            // A folder is reported only if it added at least one new file.
            if (newFiles.isNotEmpty()) {
                newFiles.forEach { files[it.path] = it }
                folders.add(folder.toString())
            }
        }

        if (files.isEmpty()) {
            Logger.info(logTag, "No control files in $path or the fallback folders $searchFolders")
            return null
        }
        Logger.info(logTag, "No control files in $path; found ${files.size} in $folders")
        return ControlFileResult(files = files.values.toList(), fileSource = FileSource.Folders(folders))
    }

    /**
     * Lists the sibling folders of [path] that are named one of [folderNames], ignoring case, sorted by name.
     */
    private fun listSiblingFolders(path: Path, folderNames: List<String>): List<Path> {
        val parent = path.parent ?: return emptyList()
        // Blank names are dropped; with none left, the parent is never listed.
        val names = folderNames.mapNotNull { it.trim().takeIf(String::isNotEmpty) }
        if (names.isEmpty()) return emptyList()

        return try {
            // The stream is closed by use(). Sorting gives a stable order, since directory listing
            // order is not defined.
            Files.newDirectoryStream(parent, DirectoryStream.Filter<Path> { Files.isDirectory(it) }).use { siblingFolders ->
                siblingFolders.filter { folder ->
                    folder.fileName?.toString()?.let { name -> names.any { it.equals(name, ignoreCase = true) } } == true
                }.sortedWith(FileNameComparator())
            }
        } catch (e: IOException) {
            // A listing failure counts as having no siblings.
            Logger.warn(logTag, "Could not list sibling folders of $path: ${e.message}")
            emptyList()
        }
    }

    /**
     * Resolves the given configured search folders to absolute paths, ignoring any which are not valid paths.
     */
    private fun resolveSearchFolders(folders: List<String>): List<Path> = folders.mapNotNull { folder ->
        val trimmed = folder.trim()
        if (trimmed.isEmpty()) return@mapNotNull null
        try {
            // Relative entries resolve against the working directory.
            Path.of(trimmed).toAbsolutePath().normalize()
        } catch (e: InvalidPathException) {
            Logger.warn(logTag, "Ignoring invalid control file search folder '$trimmed': ${e.message}")
            null
        }
    }

    companion object {
        /**
         * Always excluded in fallback searches, on top of the caller's names.
         */
        private val excludedDirectoryNames =
            setOf("Windows", "Program Files", "Program Files (x86)", "\$Recycle.Bin", "System Volume Information")
    }
}
