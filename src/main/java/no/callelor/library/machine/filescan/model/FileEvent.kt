package no.callelor.library.machine.filescan.model

/** The GNSS serial setting; each value is null while unset. */
data class FileEvent(val comPort: String?, val baud: Int?, val saveTime: Long?)
