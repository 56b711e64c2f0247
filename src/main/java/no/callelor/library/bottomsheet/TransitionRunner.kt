package no.callelor.library.bottomsheet

import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Moves [transitionState] towards [topState] for a controller-owned scene.
 *
 * When the current state is not [topState], the state is sent to [topState].
 * Otherwise, unless the target already is [topState] or the controller held a
 * pending transition for [lane], the remaining fraction is animated down to 0
 * and every animation frame updates the state from a new coroutine.
 */
internal class TransitionRunner<T : Any>(
    private val controller: TransitionController,
    private val lane: Any,
    private val transitionState: SeekableTransitionState<NavEntryKey<T>>,
    private val topState: NavEntryKey<T>,
    private val transition: Transition<NavEntryKey<T>>,
) {
    suspend fun run(scope: CoroutineScope) {
        // The pending value is consumed before any early return, so a stash for this lane is
        // cleared even when the state is sent straight to topState.
        val skipAnimation = controller.consumePending(lane)
        if (transitionState.currentState != topState) {
            transitionState.animateTo(topState)
            return
        }
        if (transitionState.targetState == topState) return
        if (skipAnimation) return
        val durationMillis = transition.totalDurationNanos / 1_000_000L
        val from = transitionState.fraction
        // The duration is scaled by the remaining fraction. For example, 350 and 0.4 give 140, so
        // a partly finished transition animates for proportionally less time.
        val spec = tween<Float>(
            (durationMillis * transitionState.fraction).toInt()
        )
        animate(from, 0f, animationSpec = spec) { value, _ ->
            scope.launch {
                // Each frame launches its own coroutine without awaiting it, so updates can finish
                // after the animation call returns.
                ProgressTransitionRunner(value, transitionState, topState).run()
            }
        }
    }
}
