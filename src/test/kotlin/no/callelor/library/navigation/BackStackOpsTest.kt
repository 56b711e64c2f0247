/*
 * Checks the back-stack helpers on plain mutable lists. Slide keeps the interface's default
 * transition and counts as slide-in, while Plain sets None. Other is a bare NavKey, which the
 * helpers treat as not slide-in. Base and Derived show that the type-based pops match the exact
 * class only.
 */
package no.callelor.library.navigation

import androidx.navigation3.runtime.NavKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

private data class Plain(val name: String) : TransitionNavKey {
    override val transition get() = SlideTransition.None
}

private data class Slide(val name: String) : TransitionNavKey

private data class Other(val name: String) : NavKey

private open class Base : NavKey

private class Derived : Base()

class BackStackOpsTest {
    @Test
    fun insertKeepsSlideInKeysOnTop() {
        val list = mutableListOf<NavKey>(Plain("a"), Slide("s"))
        // A plain key lands below the slide-in key, and a slide-in key goes on top.
        insertBeforeFirstSlideIn(list, Plain("b"))
        insertBeforeFirstSlideIn(list, Slide("t"))
        assertEquals(listOf(Plain("a"), Plain("b"), Slide("s"), Slide("t")), list)

        // A slide-in key at index 0 does not take keys below it.
        val fromSlide = mutableListOf<NavKey>(Slide("s"))
        insertBeforeFirstSlideIn(fromSlide, Plain("a"))
        assertEquals(listOf(Slide("s"), Plain("a")), fromSlide)
    }

    @Test
    fun popKeyTakesTopmostNonSlideInUnlessSlideInWasActive() {
        val list = mutableListOf<NavKey>(Plain("a"), Other("o"), Slide("s"))
        // Other is the topmost key that is not slide-in, so it is removed and returned.
        assertEquals(Other("o"), popKey(list, wasActiveSlideIn = false))
        assertEquals(listOf(Plain("a"), Slide("s")), list)
        // With a slide-in active, the slide-in key on top is popped instead.
        assertEquals(Slide("s"), popKey(list, wasActiveSlideIn = true))

        val onlySlideIn = mutableListOf<NavKey>(Slide("s"))
        // With only slide-in keys and none active, nothing is popped and null is returned.
        assertNull(popKey(onlySlideIn, wasActiveSlideIn = false))
        assertEquals(listOf(Slide("s")), onlySlideIn)
    }

    @Test
    fun removeSlideInExceptKeepsNonSlideInAndKept() {
        val list = mutableListOf<NavKey>(Slide("s"), Plain("a"), Other("o"), Slide("t"))
        // Slide-in keys go unless the predicate keeps them; other keys always stay.
        removeSlideInExcept(list) { it == Slide("t") }
        assertEquals(listOf(Plain("a"), Other("o"), Slide("t")), list)
    }

    @Test
    fun popToLastOfTypeMatchesExactClass() {
        val keys = listOf(Plain("a"), Slide("b"), Other("c"), Slide("b2"), Plain("d"))
        val after = keys.toMutableList<NavKey>()
        assertTrue(popAfterLastOfType(after, Slide::class))
        // The last Slide, b2, and everything below it remain.
        assertEquals(keys.take(4), after)
        val including = keys.toMutableList<NavKey>()
        assertTrue(popIncludingLastOfType(including, Slide::class))
        // The including variant removes b2 as well, leaving a, b and c.
        assertEquals(keys.take(3), including)

        val derived = mutableListOf<NavKey>(Derived())
        // A Derived does not match Base, so both pops return false and change nothing.
        assertFalse(popAfterLastOfType(derived, Base::class))
        assertFalse(popIncludingLastOfType(derived, Base::class))
        assertEquals(1, derived.size)
    }

    @Test
    fun trimToRootKeepsFirstKey() {
        val list = mutableListOf<NavKey>(Plain("a"), Slide("s"), Plain("b"))
        trimToRoot(list)
        assertEquals(listOf(Plain("a")), list)
        val empty = mutableListOf<NavKey>()
        trimToRoot(empty)
        assertTrue(empty.isEmpty())
    }
}
