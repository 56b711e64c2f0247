/*
 * Drives animateEntries inside a 100 dp box with a manual clock and checks where entries sit
 * during and after each transition. A is red and B blue, so both tag bounds and pixel colours show
 * which entry is where. One test pushes and pops through the forward and back specs chosen by
 * rememberDirectionChanged. The other seeks a back transition through TransitionController
 * progress, cancels it with reset and finishes it after stash.
 */
package no.callelor.library.bottomsheet

import androidx.compose.animation.ContentTransform
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavEntry
import no.callelor.library.navigation.rememberDirectionChanged
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Serves as the lane key both for animateEntries and for the controller's start, so seeking
 * reaches this lane.
 */
private object SheetLane : TransitionRequest

@OptIn(ExperimentalTestApi::class)
class AnimatedEntriesTest {
    private val colors = mapOf("A" to Color.Red, "B" to Color.Blue)

    private fun entry(name: String) =
        NavEntry(name) { Box(Modifier.fillMaxSize().background(colors.getValue(it)).testTag(it)) }

    /** Shows [stack] through animateEntries in a 100 dp box, with the transform the host picks. */
    private fun ComposeUiTest.show(
        stack: List<String>,
        controller: TransitionController = TransitionController(),
        transform: (Boolean) -> ContentTransform,
    ) {
        // With the clock stopped, only advanceTimeBy moves animations, so mid-transition positions
        // can be read.
        mainClock.autoAdvance = false
        setContent {
            val back = rememberDirectionChanged(stack.size)
            Box(Modifier.size(100.dp)) {
                animateEntries(stack.map(::entry), SheetLane, controller, false, { _, _, _ -> transform(back) }, "entries") {
                    it?.Content()
                }
            }
        }
    }

    private fun ComposeUiTest.bounds(tag: String) = onNodeWithTag(tag).getUnclippedBoundsInRoot()

    @Test
    fun pushAndPopRunTheirTransforms() = runComposeUiTest {
        val stack = mutableStateListOf("A")
        show(stack) { back -> if (back) backEnterSpec(0) else forwardEnterSpec(0) }
        stack += "B"
        // 175 ms is halfway through the 350 ms transition, so B is still sliding in from the
        // right.
        mainClock.advanceTimeBy(175)
        assertTrue(bounds("B").left.value in 1f..99f)
        // At 575 ms the push is over: B is in place and A is gone.
        mainClock.advanceTimeBy(400)
        assertEquals(0f, bounds("B").left.value)
        onNodeWithTag("A").assertDoesNotExist()

        stack.removeLast()
        // The pop runs the back spec: A stays at the top while B moves downwards off the box.
        mainClock.advanceTimeBy(175)
        assertEquals(0f, bounds("A").top.value)
        assertTrue(bounds("B").top.value in 1f..99f)
        // The outgoing entry stays above the one beneath it while it slides away.
        val pixels = onRoot().captureToImage().toPixelMap()
        // Pixel (50, height - 2) near the bottom is still B's blue, while the top row already
        // shows A's red where B has slid away.
        assertEquals(Color.Blue, pixels[50, pixels.height - 2])
        assertEquals(Color.Red, pixels[50, 1])
        mainClock.advanceTimeBy(400)
        onNodeWithTag("B").assertDoesNotExist()
    }

    @Test
    fun controllerProgressSeeksTowardsPreviousEntry() = runComposeUiTest {
        val stack = mutableStateListOf("A", "B")
        val controller = TransitionController()
        show(stack, controller) { backEnterSpec(0) }
        fun settle(progress: Float) {
            controller.setProgress(progress)
            // Each step gives the seek 50 ms of frames to apply the new progress.
            mainClock.advanceTimeBy(50)
        }
        controller.start(SheetLane)
        settle(0.3f)
        val atThird = bounds("B").top.value
        settle(0.6f)
        val atSixth = bounds("B").top.value
        // Higher progress pushes B further down, towards showing A.
        assertTrue("$atThird then $atSixth", atThird > 0f && atSixth > atThird)
        assertEquals(0f, bounds("A").top.value)

        // Reset drops the seek, so B returns to the top and A leaves once it settles.
        controller.reset()
        mainClock.advanceTimeBy(500)
        assertEquals(0f, bounds("B").top.value)
        onNodeWithTag("A").assertDoesNotExist()

        controller.start(SheetLane)
        settle(0.6f)
        controller.stash()
        stack.removeLast()
        // Only the rest of the seeked transition runs, well inside a whole 350 ms one.
        mainClock.advanceTimeBy(200)
        onNodeWithTag("B").assertDoesNotExist()
        assertEquals(0f, bounds("A").top.value)
        // The stash was taken when the pop ran, so nothing is left to consume.
        assertFalse(controller.consumePending(SheetLane))
    }
}
