package no.callelor.library.feature.common.datasource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Emits the current state of [periodicSource] at once and then every [INTERVAL_MILLIS] while the scope is active.
 */
internal class PeriodicEmitter(
    private val periodicSource: PeriodicSource,
) {

    companion object {
        internal const val INTERVAL_MILLIS = 20_000L
    }

    suspend fun CoroutineScope.invoke() {
        // Emits once before the loop, so subscribers get a value immediately rather than after the
        // first 20-second wait.
        periodicSource.source.emit(periodicSource.active)

        while (isActive) {
            delay(INTERVAL_MILLIS)
            periodicSource.source.emit(periodicSource.active)
        }
    }
}
