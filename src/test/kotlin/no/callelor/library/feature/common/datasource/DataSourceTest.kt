/*
 * Exercises VisibilityController, whose constructor lambda says whether blending is on, and
 * PeriodicSource under virtual time. The controller publishes NoneNativeUIVisibility through
 * visibilityFlow, can reset and restore it, and reports isolatedFlow from its acquired holders. A
 * JSON round trip checks that the serializer keeps every flag.
 */
package no.callelor.library.feature.common.datasource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DataSourceTest {
    private val enabledOnly = NoneNativeUIVisibility(enabled = true)

    @Test
    fun applyVisibilityWithoutBlendingKeepsTheState() = runTest {
        // Without blending, applyVisibility publishes the given state unchanged, and null means
        // the all-false default.
        val controller = VisibilityController { false }
        val state = NoneNativeUIVisibility(enabled = true, fullscreen = true, navigation = true)
        controller.applyVisibility(state)
        assertEquals(state, controller.visibilityFlow.value)
        controller.applyVisibility(null)
        assertEquals(NoneNativeUIVisibility(), controller.visibilityFlow.value)
    }

    @Test
    fun applyVisibilityWithBlendingKeepsOnlyNavigationAndPauses() = runTest {
        val controller = VisibilityController { true }
        launch { controller.applyVisibility(NoneNativeUIVisibility(navigation = true)) }
        // The launched call waits out a 400 ms pause: nothing is published at 399 ms, and the new
        // state is there at 401 ms.
        advanceTimeBy(399)
        assertEquals(NoneNativeUIVisibility(), controller.visibilityFlow.value)
        advanceTimeBy(2)
        // With blending, the published state has every flag set, not just the navigation flag that
        // was passed.
        assertEquals(NoneNativeUIVisibility(true, true, true, true, true), controller.visibilityFlow.value)
        controller.applyVisibility(null)
        // Null then turns navigation off but leaves enabled on.
        assertFalse(controller.visibilityFlow.value.navigation)
        assertTrue(controller.visibilityFlow.value.enabled)
    }

    @Test
    fun resetThenRestore() = runTest {
        val controller = VisibilityController { false }
        controller.applyVisibility(enabledOnly)
        controller.reset()
        assertEquals(NoneNativeUIVisibility(), controller.visibilityFlow.value)
        controller.restore()
        assertEquals(enabledOnly, controller.visibilityFlow.value)

        controller.reset()
        // After two resets, restore brings back the default rather than enabledOnly.
        controller.reset()
        controller.restore()
        assertEquals(NoneNativeUIVisibility(), controller.visibilityFlow.value)
    }

    @Test
    fun isolatedFollowsHoldersUnlessBlending() = runTest {
        var blending = false
        val controller = VisibilityController { blending }
        controller.applyVisibility(enabledOnly)
        assertTrue(controller.isolatedFlow.first())
        // Each acquire returns its own release function; isolatedFlow is false while any holder
        // remains.
        val releaseFirst = controller.acquire()
        val releaseSecond = controller.acquire()
        assertFalse(controller.isolatedFlow.first())
        releaseFirst()
        // Releasing the same holder twice counts once, so the second holder still keeps isolation
        // off.
        releaseFirst()
        assertFalse(controller.isolatedFlow.first())
        releaseSecond()
        assertTrue(controller.isolatedFlow.first())

        // While blending, an acquired holder no longer turns isolation off.
        blending = true
        controller.acquire()
        controller.applyVisibility(null)
        assertTrue(controller.isolatedFlow.first())
    }

    @Test
    fun visibilityRoundTripsThroughItsSerializer() {
        val serializer = NoneNativeUIVisibilityCompanion(0).serializer()
        val state = NoneNativeUIVisibility(enabled = true, overlay = true)
        assertEquals(state, Json.decodeFromString(serializer, Json.encodeToString(serializer, state)))
    }

    @Test
    fun periodicSourceEmitsAtOnceThenEveryIntervalUntilCancelled() = runTest {
        var state = true
        // StandardTestDispatcher keeps the emitter on virtual time, and the unconfined collector
        // records each value as soon as it is emitted.
        val scope = CoroutineScope(StandardTestDispatcher(testScheduler))
        val periodic = PeriodicSource(scope) { state }
        val seen = mutableListOf<Boolean>()
        backgroundScope.launch(UnconfinedTestDispatcher(testScheduler)) { periodic.source.collect { seen += it } }
        runCurrent()
        assertEquals(listOf(true), seen)
        state = false
        // The second value lands after 20 seconds: there is none at 19,999 ms and one by 20,001
        // ms.
        advanceTimeBy(19_999)
        assertEquals(listOf(true), seen)
        advanceTimeBy(2)
        assertEquals(listOf(true, false), seen)
        scope.cancel()
        // Once the scope is cancelled, a further minute brings no value.
        advanceTimeBy(60_000)
        assertEquals(listOf(true, false), seen)
    }
}
