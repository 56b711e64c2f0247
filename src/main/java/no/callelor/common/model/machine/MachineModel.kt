package no.callelor.common.model.machine

/** The machine that a [no.callelor.library.filescan.MachineSettingsStore] keeps settings for. */
class MachineModel
