/*
 * Animates between the top entry of a list and the one beneath it with a seekable transition. When
 * the controller's active transition equals targetKey, progress drives seeking toward the previous
 * entry; otherwise a TransitionRunner is launched for the current entry. AnimatedContent renders
 * each entry through content, taking specs from transform and z-indices from a remembered
 * StepCounter.
 */
package no.callelor.library.bottomsheet

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.animation.core.rememberTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.NavEntry
import kotlinx.coroutines.flow.collectLatest

@Composable
fun <T : Any> animateEntries(
    entries: List<NavEntry<T>>,
    targetKey: Any,
    controller: TransitionController,
    immediate: Boolean,
    transform: (NavEntry<T>?, NavEntry<T>?, Boolean) -> ContentTransform,
    label: String,
    modifier: Modifier = Modifier,
    content: @Composable (entry: NavEntry<T>?) -> Unit,
) {
    val currentEntry = NavEntryKey(entries.lastOrNull())
    // With fewer than two entries getOrNull returns null, e.g. a single entry asks for index -1.
    val previousEntry = NavEntryKey(entries.getOrNull(entries.size - 2))
    // Only the first composition's entry seeds the state; later changes reach it through the
    // effects below.
    val transitionState = remember {
        SeekableTransitionState(currentEntry)
    }
    val animation = rememberTransition(transitionState, label = label)

    val zIndexCounter = remember { StepCounter() }

    val followsController = controller.activeTransition == targetKey

    if (followsController) {
        // Seek towards the previous entry while following the controller's progress,
        // unless the transition already shows it.
        if (transitionState.currentState != previousEntry) {
            // Keyed on previousEntry, so a new entry beneath restarts seeking; collectLatest drops
            // a stale seek.
            LaunchedEffect(previousEntry) {
                snapshotFlow { controller.progress }.collectLatest { progress ->
                    transitionState.seekTo(progress, previousEntry)
                }
            }
        }
    } else {
        // Each new top entry cancels the running coroutine and starts a fresh TransitionRunner.
        LaunchedEffect(currentEntry) {
            TransitionRunner(
                controller,
                targetKey,
                transitionState,
                currentEntry,
                animation
            ).run(this)
        }
    }

    animation.AnimatedContent(
        modifier = modifier,
        transitionSpec = {
            val skip =
                immediate || followsController || targetState == previousEntry
            val contentTransform = transform(
                initialState.entry,
                targetState.entry,
                skip
            )
            ContentTransform(
                contentTransform.targetContentEnter,
                contentTransform.initialContentExit,
                zIndexCounter.advance(contentTransform.targetContentZIndex > 0f),
                contentTransform.sizeTransform
            )
        },
        contentKey = { it.contentKey }
    ) { content(it.entry) }
}
