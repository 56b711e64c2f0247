package no.callelor.library.filescan

import kotlinx.coroutines.flow.FlowCollector
import no.callelor.library.machine.Snapshot

/** Forwards the [MachineSettings.machineType] of every received value to [delegate]. */
internal class ValueCollector(
    private val delegate: FlowCollector<Snapshot>,
) : FlowCollector<MachineSettings> {
    /**
     * Each value is forwarded in arrival order, suspending until the delegate accepts it.
     */
    override suspend fun emit(value: MachineSettings) {
        delegate.emit(value.machineType)
    }
}
