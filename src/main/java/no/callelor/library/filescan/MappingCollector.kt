/*
 * Adapts a FileEvent collector to accept MachineSettings by forwarding each value's
 * machineSerialGnssSetting to the delegate.
 */
package no.callelor.library.filescan

import kotlinx.coroutines.flow.FlowCollector
import no.callelor.library.machine.filescan.model.FileEvent

internal class MappingCollector(
    private val delegate: FlowCollector<FileEvent>,
) : FlowCollector<MachineSettings> {
    override suspend fun emit(value: MachineSettings) {
        delegate.emit(value.machineSerialGnssSetting)
    }
}
