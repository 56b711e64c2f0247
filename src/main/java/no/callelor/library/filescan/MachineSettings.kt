/*
 * Holds one immutable reading of the machine directories, machine type, GNSS serial setting and
 * fullscreen start flag.
 */
package no.callelor.library.filescan

import no.callelor.library.machine.Snapshot
import no.callelor.library.machine.filescan.model.FileEvent

data class MachineSettings
(
    val machineDirectory : String?,
    val machineAttachmentDirectory : String?,
    val machineType : Snapshot,
    val machineSerialGnssSetting : FileEvent,
    val startAppFullScreen: Boolean,
)
