/*
 * Both types compare by value, so equality also depends on the order of files and folders in their
 * lists.
 */
package no.callelor.library.files.scan.model

import no.callelor.library.machine.filescan.model.FileEntry

/** The control files found and where they came from. */
data class ControlFileResult(val files: List<FileEntry>, val fileSource: FileSource)

/** Where control files were found: [None] for the production folder itself, or the fallback [Folders] that added files. */
sealed interface FileSource {
    data object None : FileSource

    data class Folders(val folders: List<String>) : FileSource
}
