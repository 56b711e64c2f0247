/*
 * Presents a MachineSettings flow as a FileEvent flow: each collect collects the source once,
 * mapping every element through MappingCollector.
 */
package no.callelor.library.filescan

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import no.callelor.library.machine.filescan.model.FileEvent

internal class TransformingFlow(
    private val source: Flow<MachineSettings>,
) : Flow<FileEvent> {

    override suspend fun collect(collector: FlowCollector<FileEvent>) {
        source.collect(
            MappingCollector(
                collector)
        )
    }
}
