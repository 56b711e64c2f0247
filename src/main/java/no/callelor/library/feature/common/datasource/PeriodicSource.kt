/*
 * Polls a Boolean into a replaying shared flow: the init block starts a PeriodicEmitter coroutine
 * in the given scope, and cancelling that scope ends the emissions.
 */
package no.callelor.library.feature.common.datasource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Emits the state read from [state] into [source] at once and then periodically, while [scope] is active.
 */
class PeriodicSource(
    scope: CoroutineScope,
    private val state: () -> Boolean,
) {
    /** The flow its users collect; the latest state is replayed to a new collector. */
    val source = MutableSharedFlow<Boolean>(replay = 1)

    /** The current state. */
    val active: Boolean get() = state()

    init {
        // The qualified this hands over the PeriodicSource, since inside launch this is the
        // coroutine scope.
        scope.launch { with(PeriodicEmitter(this@PeriodicSource)) { invoke() } }
    }
}
