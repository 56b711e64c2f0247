/*
 * Checks when BottomSheetSceneStrategy builds an overlay scene and how that scene behaves on
 * screen. calculateScene returns null unless the last entry is marked with bottomSheetMetadata,
 * and the scene overlays every entry beneath it. showSheet renders each scene in its own Compose
 * test run, so the expanded and partial cases get separate windows.
 */
package no.callelor.library.bottomsheet

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.click
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.scene.OverlayScene
import androidx.navigation3.scene.SceneStrategyScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class BottomSheetSceneStrategyTest {
    private val strategy = BottomSheetSceneStrategy<String>()

    private fun entry(name: String, metadata: Map<String, Any> = emptyMap()) =
        NavEntry(name, metadata = metadata) { Box(Modifier.fillMaxSize().testTag(it)) }

    private fun SceneStrategyScope<String>.scene(entries: List<NavEntry<String>>) =
        with(strategy) { calculateScene(entries) }

    @Test
    fun sceneOnlyForMarkedTopEntry() {
        // The back lambda does nothing because these scenes are only inspected, never shown.
        val scope = SceneStrategyScope<String> { }
        assertNull(scope.scene(emptyList()))
        // A marked entry below an unmarked top gives no scene.
        assertNull(scope.scene(listOf(entry("a", BottomSheetSceneStrategy.bottomSheetMetadata()), entry("b"))))
        val below = listOf(entry("a"), entry("b"))
        val sheet = entry("sheet", BottomSheetSceneStrategy.bottomSheetMetadata())
        val scene = scope.scene(below + sheet) as OverlayScene<String>
        assertEquals("sheet", scene.key)
        assertEquals(listOf(sheet), scene.entries)
        // previousEntries and overlaidEntries both equal everything beneath the sheet, a then b.
        assertEquals(below, scene.previousEntries)
        assertEquals(below, scene.overlaidEntries)
    }

    /** Shows the sheet scene for [expandFully], returns the top of its content, then taps the scrim. */
    private fun showSheet(expandFully: Boolean, onBack: () -> Unit): Float {
        // top is set inside the test run and returned after that run ends.
        var top = 0f
        runComposeUiTest {
            val scene = SceneStrategyScope<String>(onBack)
                .scene(listOf(entry("a"), entry("sheet", BottomSheetSceneStrategy.bottomSheetMetadata(expandFully))))!!
            setContent { scene.content() }
            top = onNodeWithTag("sheet").getUnclippedBoundsInRoot().top.value
            // The sheet adds a second root; a tap near its top-left corner lands on the scrim
            // rather than on the sheet content.
            onAllNodes(isRoot())[1].performTouchInput { click(Offset(5f, 5f)) }
            waitForIdle()
        }
        return top
    }

    @Test
    fun sheetShowsEntryAndDismissesWithOnBack() {
        var backs = 0
        val fullTop = showSheet(expandFully = true) { backs++ }
        val partialTop = showSheet(expandFully = false) { backs++ }
        // Each scrim tap called onBack once, so two sheets give two backs.
        assertEquals(2, backs)
        // A fully expanded sheet starts within 100 dp of the top, and a partial one starts below
        // 300 dp.
        assertTrue("full $fullTop, partial $partialTop", fullTop < 100f && partialTop > 300f)
    }
}
