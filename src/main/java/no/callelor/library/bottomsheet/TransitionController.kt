package no.callelor.library.bottomsheet

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf

/**
 * Holds the active transition, its progress and a stashed value that a lane
 * can consume once.
 */
class TransitionController {
    /**
     * The active transition starts as null until start is called.
     */
    private val currentState: MutableState<Any?> = mutableStateOf(null)

    /**
     * The active transition, or null.
     */
    var activeTransition: Any?
        get() = currentState.value
        private set(value) { currentState.value = value }

    /**
     * Progress of the active transition; reset to 0 by [start].
     */
    private val progressState: MutableFloatState = mutableFloatStateOf(0f)

    public val progress: Float
        get() = progressState.floatValue

    public fun setProgress(value: Float) {
        progressState.floatValue = value
    }

    /** Value stashed by [stash] and consumed by [consumePending]. */
    private var pendingLane: Any? = null

    /** Sets [transition] as active, resets progress and clears the stashed value. */
    public fun start(transition: TransitionRequest) {
        // Starting also drops any stashed value, so a stash from an earlier transition cannot be
        // consumed after a new one begins.
        currentState.value = transition
        setProgress(0f)
        pendingLane = null
    }

    /**
     * Stashes the active transition and clears it.
     */
    public fun stash() {
        // The active transition moves into the pending slot, and a later consumePending with an
        // equal lane matches it once.
        pendingLane = activeTransition
        currentState.value = null
    }

    /** Clears the active transition and the stashed value. */
    public fun reset() {
        currentState.value = null
        pendingLane = null
    }

    /** Returns true if [lane] equals the stashed value, which is then cleared. */
    public fun consumePending(lane: Any): Boolean {
        // A null stash never matches, because lane is non-null. After a match, later calls return
        // false until stash runs again.
        val consumed = pendingLane == lane
        if (consumed) pendingLane = null
        return consumed
    }
}
