/*
 * Shows one navigation entry inside a Material 3 ModalBottomSheet, drawn as an overlay above the
 * entries before it. Dismissing the sheet calls onBack, and the sheet state is remembered with
 * skipPartiallyExpanded taken from expandFully.
 */
package no.callelor.library.bottomsheet

import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Shape
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.scene.OverlayScene

@OptIn(ExperimentalMaterial3Api::class)
internal class BottomSheetOverlayScene<T : Any>(
    override val key: Any,
    override val previousEntries: List<NavEntry<T>>,
    override val overlaidEntries: List<NavEntry<T>>,
    private val entry: NavEntry<T>,
    private val shape: Shape?,
    private val dragHandle: @Composable (() -> Unit)?,
    private val expandFully: Boolean,
    private val onBack: () -> Unit,
) : OverlayScene<T> {
    /**
     * Only the sheet's own entry belongs to this scene; the entries beneath are passed in as
     * previousEntries and overlaidEntries.
     */
    override val entries: List<NavEntry<T>> = listOf(entry)

    /**
     * expandFully skips the half-open state. A null shape uses the default expanded shape; a null
     * dragHandle removes the drag handle.
     */
    override val content: @Composable (() -> Unit) = {
        ModalBottomSheet(
            onDismissRequest = onBack,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = expandFully),
            shape = shape ?: BottomSheetDefaults.ExpandedShape,
            dragHandle = dragHandle,
        ) {
            // The entry's content is composed inside the sheet's content slot.
            entry.Content()
        }
    }
}
