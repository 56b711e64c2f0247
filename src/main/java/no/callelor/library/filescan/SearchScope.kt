package no.callelor.library.filescan

/** Which folders [ControlFileLocator] searches when the production folder holds no control files. */
enum class SearchScope {
    /** The production folder's parent and the given search folders. */
    Broad,

    /** Only the production folder's sibling folders with the given names. */
    ControlFileSiblingsOnly,
}
