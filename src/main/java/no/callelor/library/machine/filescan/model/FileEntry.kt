package no.callelor.library.machine.filescan.model

/** A file found by a search, with its path relative to the searched root. */
data class FileEntry(val relativePath: String, val path: String, val lastModified: Long, val sizeBytes: Long)
