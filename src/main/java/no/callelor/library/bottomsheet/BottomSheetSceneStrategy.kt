/*
 * Builds a bottom-sheet overlay scene when the top entry's metadata marks it as a sheet, and
 * returns null otherwise so that the scene is not handled here. Entries opt in through
 * bottomSheetMetadata, whose keys calculateScene reads back.
 */
package no.callelor.library.bottomsheet

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.scene.Scene
import androidx.navigation3.scene.SceneStrategy
import androidx.navigation3.scene.SceneStrategyScope

class BottomSheetSceneStrategy<T : Any>(
    private val shape: Shape? = null,
    private val dragHandle: (@Composable (() -> Unit))? = null,
) : SceneStrategy<T> {

    override fun SceneStrategyScope<T>.calculateScene(entries: List<NavEntry<T>>): Scene<T>? {
        val lastEntry = entries.lastOrNull() ?: return null
        // A missing key or non-Boolean value counts as false, e.g. the key mapped to "yes" gives
        // no sheet.
        val isBottomSheet =
            lastEntry.metadata[BOTTOM_SHEET_KEY] as? Boolean ?: false

        if (!isBottomSheet) return null

        val expandFully = lastEntry.metadata[EXPAND_FULLY_KEY] as? Boolean ?: false

        // The scene key is the entry's contentKey, all entries but the last sit beneath the sheet,
        // and onBack comes from the scope.
        return BottomSheetOverlayScene(
            key = lastEntry.contentKey,
            previousEntries = entries.dropLast(1),
            overlaidEntries = entries.dropLast(1),
            entry = lastEntry,
            shape = shape,
            dragHandle = dragHandle,
            expandFully = expandFully,
            onBack = onBack,
        )
    }

    companion object {
        internal const val BOTTOM_SHEET_KEY = "BottomSheetSceneStrategy.BOTTOM_SHEET"
        internal const val EXPAND_FULLY_KEY = "BottomSheetSceneStrategy.EXPAND_FULLY"

        fun bottomSheetMetadata(expandFully: Boolean = false): Map<String, Any> = mapOf(
            BOTTOM_SHEET_KEY to true,
            EXPAND_FULLY_KEY to expandFully,
        )
    }
}
