/*
 * Reads and writes machine preferences in a Preferences DataStore and scans a directory for files.
 * Every stored key is read into one MachineSettings value in settingsFlow, and narrower flows are
 * derived from that value. Each setter runs one dataStore.edit transaction, and the new value then
 * reaches collectors through settingsFlow. listMachineFiles does not use the stored settings: it
 * takes its directory as a parameter and emits Loading, then one Failure or one Success.
 */
package no.callelor.library.filescan

import java.nio.file.Files
import java.nio.file.InvalidPathException
import java.nio.file.Path

import kotlin.time.Duration.Companion.days

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

import no.callelor.common.model.Failure
import no.callelor.common.model.Loading
import no.callelor.common.model.Resource
import no.callelor.common.model.Success
import no.callelor.common.model.machine.MachineModel
import no.callelor.library.machine.Snapshot
import no.callelor.library.machine.filescan.model.FileEntry
import no.callelor.library.machine.filescan.model.FileEvent

/**
 * This class is to provide easy access to our machine related preferences and updating of said preferences,
 * but also utilities like listing all files in the machine directory, all using async flow and coroutines.
 */
class MachineSettingsStore(
    private val dataStore: DataStore<Preferences>,
    private val machineModel: MachineModel,
) {

    companion object Listing

    /**
     * These key names are what gets persisted, so renaming one leaves values saved under the old
     * name unread.
     */
    private val machineDirectoryKey = stringPreferencesKey("machine_directory")
    private val machineAttachmentDirectoryKey = stringPreferencesKey("machine_attachment_directory")
    private val machineTypeKey = intPreferencesKey("machine_type")
    private val machineGnssComPortKey = stringPreferencesKey("machine_gnss_com_port")
    private val machineGnssBaudKey = intPreferencesKey("machine_gnss_baud")
    private val machineGnssSaveTimeKey = longPreferencesKey("machine_gnss_save_time")
    private val startAppFullscreenKey = booleanPreferencesKey("start_app_fullscreen_v2")

    /**
     * The value is rebuilt on every DataStore change, and distinctUntilChanged compares
     * MachineSettings by data class equality, so an edit that leaves every read field equal emits
     * nothing.
     */
    val settingsFlow = dataStore.data.map { preferences ->
        MachineSettings(
            machineDirectory = preferences[machineDirectoryKey],
            machineAttachmentDirectory = preferences[machineAttachmentDirectoryKey],
            // A missing or unknown machine type reads as the first one.
            machineType = Snapshot.entries.getOrElse(preferences[machineTypeKey] ?: 0) { Snapshot.entries.first() },
            machineSerialGnssSetting = FileEvent(preferences[machineGnssComPortKey], preferences[machineGnssBaudKey], preferences[machineGnssSaveTimeKey]),
            startAppFullScreen = preferences[startAppFullscreenKey] ?: false,
        )
    }.distinctUntilChanged()
    /**
     * Each derived flow drops its own repeats, so a change to another setting does not re-emit
     * this value.
     */
    val machineDirectoryFlow = settingsFlow.map { it.machineDirectory }.distinctUntilChanged()
    private val startAppFullscreenFlow = settingsFlow.map { it.startAppFullScreen }.distinctUntilChanged()
    val machineAttachmentDirectoryFlow = settingsFlow.map { it.machineAttachmentDirectory }.distinctUntilChanged()
    val machineTypeFlow = flow { settingsFlow.collect(ValueCollector(this)) }.distinctUntilChanged()
    val gnssSettingFlow = TransformingFlow(settingsFlow).distinctUntilChanged()

    suspend fun setStartAppFullscreen(startAppFullscreen: Boolean) {
        // edit runs as one atomic read-modify-write and suspends until the change is persisted.
        dataStore.edit { preferences ->
            preferences[startAppFullscreenKey] = startAppFullscreen
        }
    }

    /**
     * The string is stored as given, with no path check here.
     */
    suspend fun setMachineDirectory(machineDirectory: String) {
        dataStore.edit { preferences ->
            preferences[machineDirectoryKey] = machineDirectory
        }
    }

    /** Removes the machine attachment directory preference. */
    suspend fun clearAttachmentDirectory() {
        dataStore.edit { preferences ->
            preferences.remove(machineAttachmentDirectoryKey)
        }
    }

    /**
     * The type is stored as its ordinal, so reordering or inserting Snapshot entries changes which
     * type an already saved number reads back as.
     */
    suspend fun setMachineType(machineType: Snapshot) {
        dataStore.edit { preferences ->
            preferences[machineTypeKey] = machineType.ordinal
        }
    }

    /**
     * Port and baud change in one transaction, so collectors never see one without the other, and
     * the save time key is left untouched.
     */
    suspend fun setGnssBaud(comPort: String, baud: Int) {
        dataStore.edit { preferences ->
            preferences[machineGnssComPortKey] = comPort
            preferences[machineGnssBaudKey] = baud
        }
    }

    /**
     * Every key in this DataStore is removed, and settingsFlow then yields null directories, the
     * first machine type and a false fullscreen flag.
     */
    suspend fun clearSettings() {
        dataStore.edit { preferences ->
            preferences.clear()
        }
    }

    /**
     * List all files in the machine directory and send the list of files into a flow.
     * [maxAge] sets the cut-off time of the search, counted back from now; by default, 90 days.
     */
    fun listMachineFiles(
        machineDirectory: String,
        maxAge: Long? = 90.days.inWholeMilliseconds,
        excludedDirectoryNames: Set<String>,
        fileFilter: (String) -> Boolean): Flow<Resource<List<FileEntry>>> {
        // The flow is cold, so nothing is scanned until it is collected, and each collection scans
        // again; flowOn(Dispatchers.IO) runs the path checks and the scan on the IO dispatcher
        // while the collector keeps its own context.
        return flow {
            // Send "in Progress" in the first emission.
            emit(Loading)

            // A malformed path string makes Path.of throw, and the error is sent as a Failure
            // before return@flow ends the flow without a Success.
            val directory = try {
                Path.of(machineDirectory)
            } catch (e: InvalidPathException) {
                emit(Failure(e))
                return@flow
            }

            // A missing directory, or a path that is no directory, ends the flow with an error.
            if (!Files.exists(directory) || !Files.isDirectory(directory)) {
                emit(
                    Failure(
                        Exception("The specified path is not a directory or does not exist.")
                    )
                )
                return@flow
            }

            // For example, with maxAge at 90 days (7,776,000,000 ms) and the clock at
            // 10,000,000,000 ms, cutOffMs is 2,224,000,000, while a null maxAge passes null on.
            val cutOffMs = maxAge?.let { System.currentTimeMillis() - it }
            val allFileEntries = findFiles(
                root = directory,
                minModifiedMillis = cutOffMs,
                matchesExtension = fileFilter,
                excludedDirectoryNames = excludedDirectoryNames
            )

            // The list from findFiles is sent as is, so an empty list is still a Success.
            emit(Success(allFileEntries))
        }.flowOn(Dispatchers.IO)
    }

}
