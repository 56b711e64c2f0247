package no.callelor.library.bottomsheet

import androidx.compose.animation.core.SeekableTransitionState

/**
 * Moves [transitionState] to [value] while it is positive, otherwise hands it
 * to [topState].
 */
internal class ProgressTransitionRunner<T : Any>(
    private val value: Float,
    private val transitionState: SeekableTransitionState<NavEntryKey<T>>,
    private val topState: NavEntryKey<T>,
) {
    suspend fun run() {
        // Zero or negative values, including a final frame at 0, hand the state to topState.
        if (value > 0f) {
            transitionState.seekTo(value)
            return
        }
        transitionState.snapTo(topState)
    }
}
