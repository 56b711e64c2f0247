package no.callelor.library.bottomsheet

import androidx.navigation3.runtime.NavEntry

/**
 * Wraps a [NavEntry]; equality and hash code come from the entry's content key.
 */
internal class NavEntryKey<T : Any>(entry: NavEntry<T>?) {
    val entry: NavEntry<T>? = entry

    // Falls back to a constant if the entry is null.
    val contentKey: Any = entry?.contentKey ?: SingletonHolder

    /**
     * Two keys with null entries are equal, since both fall back to the same constant.
     */
    override fun equals(other: Any?): Boolean {
        return other is NavEntryKey<*> && other.contentKey == contentKey
    }

    override fun hashCode(): Int = contentKey.hashCode()
}
