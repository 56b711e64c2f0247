/*
 * Edits a back stack in place, treating SlideInRight keys as a layer above the rest that pops can
 * target or bypass.
 */
package no.callelor.library.navigation

import androidx.navigation3.runtime.NavKey
import kotlin.reflect.KClass

private fun isSlideInRight(key: NavKey): Boolean =
    (key as? TransitionNavKey)?.transition == SlideTransition.SlideInRight

// Keys that do not slide in go below the first slide-in key, so slide-in keys stay on top.
fun insertBeforeFirstSlideIn(list: MutableList<NavKey>, key: TransitionNavKey) {
    val firstInPos = list.indexOfFirst { isSlideInRight(it) }
    // For [A, S] adding plain B gives [A, B, S]; with no slide-in key, or one at index 0, it is
    // appended.
    if (!isSlideInRight(key) && firstInPos > 0) {
        list.add(firstInPos, key)
    } else {
        list.add(key)
    }
}

fun popKey(list: MutableList<NavKey>, wasActiveSlideIn: Boolean): NavKey? {
    if (wasActiveSlideIn) return list.removeLastOrNull()
    // Otherwise removes the topmost non-slide-in key, leaving slide-in keys above it; null if
    // none.
    val lastStackIdx = list.indexOfLast { !isSlideInRight(it) }
    if (lastStackIdx < 0) return null
    return list.removeAt(lastStackIdx)
}

fun removeSlideInExcept(list: MutableList<NavKey>, keep: (NavKey) -> Boolean) {
    list.removeAll { isSlideInRight(it) && !keep(it) }
}

fun popAfterLastOfType(list: MutableList<NavKey>, type: KClass<out NavKey>): Boolean {
    // Exact class match, so subclasses do not count; false leaves the list unchanged.
    val idx = list.indexOfLast { it::class == type }
    if (idx < 0) return false
    while (list.size > idx + 1) list.removeAt(list.lastIndex)
    return true
}

fun popIncludingLastOfType(list: MutableList<NavKey>, type: KClass<out NavKey>): Boolean {
    val idx = list.indexOfLast { it::class == type }
    if (idx < 0) return false
    while (list.size > idx) list.removeAt(list.lastIndex)
    return true
}

fun trimToRoot(list: MutableList<NavKey>) {
    // Keeps only the first entry.
    while (list.size > 1) list.removeAt(list.lastIndex)
}
