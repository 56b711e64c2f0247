/*
 * Tests Compose helpers of the navigation package. A shared check confirms that a remembered
 * ViewModelStoreOwner keeps its store through recomposition and clears it on leaving. Other tests
 * cover rememberDirectionChanged and the horizontal slide transitions inside AnimatedContent, run
 * with a manual clock.
 */
package no.callelor.library.navigation

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Records onCleared, so a test can see when its store was cleared.
 */
class Probe : ViewModel() {
    var cleared = false

    override fun onCleared() {
        cleared = true
    }
}

/** Puts a ViewModel in the owner's store, recomposes, then leaves the composition. */
@OptIn(ExperimentalTestApi::class)
fun assertStoreClearedOnlyOnLeaving(rememberOwner: @Composable () -> ViewModelStoreOwner) = runComposeUiTest {
    var shown by mutableStateOf(true)
    var tick by mutableIntStateOf(0)
    val probes = mutableSetOf<Probe>()
    setContent {
        if (shown) {
            // Reading tick subscribes this content to it, so the tick++ below forces a
            // recomposition.
            tick.let { }
            val owner = rememberOwner()
            // probes is a set, so a single entry after the recomposition proves the owner handed
            // back the same ViewModel.
            probes += ViewModelProvider.create(owner, viewModelFactory { initializer { Probe() } })[Probe::class]
        }
    }
    tick++
    waitForIdle()
    assertEquals(1, probes.size)
    assertFalse(probes.single().cleared)
    // Removing the content disposes the owner, which must then clear the store.
    shown = false
    waitForIdle()
    assertTrue(probes.single().cleared)
}

@OptIn(ExperimentalTestApi::class)
class NavigationComposeTest {
    @Test
    fun lifecycleDisposerClearsStoreOnLeaving() = assertStoreClearedOnlyOnLeaving { rememberLifecycleDisposer() }

    @Test
    fun directionChangedKeepsLastDirection() = runComposeUiTest {
        var index by mutableIntStateOf(3)
        var tick by mutableIntStateOf(0)
        var back: Boolean? = null
        setContent {
            tick.let { }
            back = rememberDirectionChanged(index)
        }
        // The first value is false, as if moving forward.
        assertEquals(false, back)
        index = 1
        waitForIdle()
        assertEquals(true, back)
        tick++
        waitForIdle()
        // A recomposition with the same index keeps the last direction, true.
        assertEquals(true, back)
        index = 2
        waitForIdle()
        // Going from 1 up to 2 is forward, so the result is false.
        assertEquals(false, back)
    }

    @Test
    fun slideTransitionsMoveContentHorizontally() = runComposeUiTest {
        var screen by mutableStateOf("A")
        mainClock.autoAdvance = false
        setContent {
            AnimatedContent(
                screen,
                transitionSpec = { if (targetState == "B") slideInTransition(400) else slideOutTransition(400) },
            ) { Box(Modifier.size(100.dp).testTag(it)) }
        }
        fun left(tag: String) = onNodeWithTag(tag).getUnclippedBoundsInRoot().left.value

        screen = "B"
        // Halfway through 400 ms, B is sliding in from the right while A stays at 0.
        mainClock.advanceTimeBy(200)
        assertTrue(left("B") in 1f..99f)
        assertEquals(0f, left("A"))
        mainClock.advanceTimeBy(400)
        assertEquals(0f, left("B"))
        onNodeWithTag("A").assertDoesNotExist()

        screen = "A"
        mainClock.advanceTimeBy(200)
        // Going back, A sits at 0 while B slides away to the right.
        assertEquals(0f, left("A"))
        assertTrue(left("B") in 1f..99f)
        mainClock.advanceTimeBy(400)
        onNodeWithTag("B").assertDoesNotExist()
    }
}
