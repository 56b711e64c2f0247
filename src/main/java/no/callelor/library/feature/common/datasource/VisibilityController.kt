package no.callelor.library.feature.common.datasource

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * [VisibilityController] resolves the current [NoneNativeUIVisibility] and keeps track of holders
 * that gate whether the visibility counts as isolated.
 *
 * Visibility is set with [applyVisibility], saved and cleared with [reset] and brought back with [restore].
 * Holders are taken with [acquire] and let go by calling the returned function.
 *
 * @param hasMapGraphicsBlending Consulted when applying a visibility and while holders are acquired.
 */
class VisibilityController(
    private val hasMapGraphicsBlending: suspend () -> Boolean,
) {
    /**
     * Current visibility state.
     */
    private val visibilityState = MutableStateFlow(NoneNativeUIVisibility())

    /**
     * Read-only view of [visibilityState].
     */
    val visibilityFlow = visibilityState.asStateFlow()

    /**
     * Internal set of holders currently acquired through [acquire].
     */
    private val holders = MutableStateFlow(setOf<Any>())

    /**
     * True when the visibility is enabled without navigation, and either no holder is acquired
     * or [hasMapGraphicsBlending] returns true.
     */
    val isolatedFlow = combine(visibilityFlow, holders) { visibility, hold ->
        visibility.enabled && !visibility.navigation && (hold.isEmpty() || hasMapGraphicsBlending())
    }

    /**
     * State of visibility prior to last invocation of [reset].
     */
    private var lastVisibility: NoneNativeUIVisibility? = null

    /**
     * Acquire an isolation holder. The returned function releases it again.
     */
    fun acquire(): () -> Unit {
        // A fresh Any per call keeps each holder distinct, so releasing one never removes another.
        val token = Any()
        holders.update { it + token }
        // Calling the release function twice is harmless, since removing an absent token leaves
        // the set unchanged.
        return { holders.update { it - token } }
    }

    /**
     * Apply visibility
     */
    suspend fun applyVisibility(state: NoneNativeUIVisibility?) {
        // When blending is available the passed flags are ignored; only navigation is kept, and it
        // is false for a null state.
        val visibility = if (hasMapGraphicsBlending()) {
            NoneNativeUIVisibility(true, true, true, true, state?.navigation ?: false)
        } else state ?: NoneNativeUIVisibility()
        // short pause before emitting when the resolved state asks for it
        if (visibility.requiresDelay) delay(400)
        visibilityState.emit(visibility)
    }

    /**
     * Captures the current visibility and then emits the default visibility.
     */
    suspend fun reset() {
        // This overwrites any earlier snapshot, so after two resets in a row restore brings back
        // the default.
        lastVisibility = visibilityState.first()
        visibilityState.emit(NoneNativeUIVisibility())
    }

    /**
     * Restores the visibility from last [reset] action.
     */
    suspend fun restore() {
        // Without a prior reset this falls back to the default visibility.
        visibilityState.emit(lastVisibility ?: NoneNativeUIVisibility())
    }
}
