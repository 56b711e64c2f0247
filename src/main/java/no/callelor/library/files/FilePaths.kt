/*
 * Matches by suffix only, so "plant/side/a.CTL" counts and a name merely containing .ctl elsewhere
 * does not.
 */
package no.callelor.library.files

/** Recognises control files by their extension. */
object FilePaths {
    private val controlFileExtensions = listOf(".ctl")

    /** True when [path] names a control file, comparing its extension ignoring case. */
    fun isControlFile(path: String): Boolean = controlFileExtensions.any { path.endsWith(it, ignoreCase = true) }
}
