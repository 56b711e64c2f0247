package no.callelor.library.bottomsheet

import androidx.compose.a.a.ar

/**
 * Moves [transitionState] to [value] while it is positive, otherwise hands it
 * to [topState].
 */
internal class ProgressTransitionRunner(
    private val value: Float,
    private val transitionState: ar,
    private val topState: NavEntryKey<*>,
) {
    suspend fun run() {
        // Zero or negative values, including a final frame at 0, hand the state to topState.
        if (value > 0f) {
            transitionState.a(value)
            return
        }
        transitionState.a(topState)
    }
}
