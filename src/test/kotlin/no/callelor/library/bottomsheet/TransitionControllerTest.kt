/*
 * Walks TransitionController through start, progress, stash, consumePending and reset with two
 * lanes. It also checks that rememberStoreHolder clears its store only when it leaves the
 * composition.
 */
package no.callelor.library.bottomsheet

import no.callelor.library.navigation.assertStoreClearedOnlyOnLeaving
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

private object LaneA : TransitionRequest

private object LaneB : TransitionRequest

class TransitionControllerTest {
    @Test
    fun startStashConsumeAndReset() {
        val controller = TransitionController()
        controller.start(LaneA)
        controller.setProgress(0.5f)
        controller.stash()
        assertNull(controller.activeTransition)
        // Starting a new lane resets progress to 0 and drops any earlier stash.
        controller.start(LaneB)
        assertEquals(LaneB, controller.activeTransition)
        assertEquals(0f, controller.progress)
        // Starting dropped the stash of LaneA.
        assertFalse(controller.consumePending(LaneA))

        controller.stash()
        assertFalse(controller.consumePending(LaneA))
        // A stash is consumed once, and only by the lane it was stashed for.
        assertTrue(controller.consumePending(LaneB))
        assertFalse(controller.consumePending(LaneB))

        controller.start(LaneA)
        controller.stash()
        controller.start(LaneB)
        controller.reset()
        // After reset nothing is active and no stash remains for LaneA.
        assertNull(controller.activeTransition)
        assertFalse(controller.consumePending(LaneA))
    }

    @Test
    fun storeHolderClearsStoreOnLeaving() = assertStoreClearedOnlyOnLeaving { rememberStoreHolder() }
}
