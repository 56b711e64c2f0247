/*
 * Runs ControlFileLocator and MachineSettingsStore against real files in a temporary folder. Files
 * are created with a chosen age, so the five-day limit can be tested, and "skip" is passed as the
 * folder name to ignore. Every search is a flow collected to a list: Loading first, then one
 * Success or one Failure. The settings test uses a real preferences DataStore on its own scope,
 * which it cancels at the end.
 */
package no.callelor.library.filescan

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File
import java.nio.file.Files
import java.nio.file.attribute.FileTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import no.callelor.common.model.Failure
import no.callelor.common.model.Loading
import no.callelor.common.model.Resource
import no.callelor.common.model.Success
import no.callelor.common.model.machine.MachineModel
import no.callelor.library.files.scan.model.ControlFileResult
import no.callelor.library.files.scan.model.FileSource
import no.callelor.library.machine.Snapshot
import no.callelor.library.machine.filescan.model.FileEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FileScanTest {
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * Milliseconds in a day; 5 * day is the age limit passed to every search.
     */
    private val day = 86_400_000L

    private fun file(path: String, ageDays: Int = 0): File = File(temp.root, path).apply {
        parentFile.mkdirs()
        writeText(path)
        // Back-dates the modification time by ageDays, e.g. 10 days for files that must fall
        // outside the limit.
        Files.setLastModifiedTime(toPath(), FileTime.fromMillis(System.currentTimeMillis() - ageDays * day))
    }

    private fun locate(production: String, vararg searchDirs: String, scope: SearchScope = SearchScope.Broad, names: List<String> = emptyList()) =
        runBlocking {
            ControlFileLocator().findControlFiles(
                File(temp.root, production).path, searchDirs.map { File(temp.root, it).path }, 5 * day, setOf("skip"), scope, names,
            ).toList()
        }

    /**
     * Fails unless Loading comes first and exactly one Success follows, then returns that
     * Success's data.
     */
    private fun <T> success(results: List<Resource<T>>): T {
        assertEquals(Loading, results.first())
        return (results.single { it is Success } as Success).data
    }

    private fun names(result: ControlFileResult) = result.files.map { File(it.path).name }.sorted()

    @Test
    fun controlFilesInProductionFolderWin() {
        file("plant/prod/deep/p.ctl")
        file("plant/prod/notes.txt")
        file("plant/side/s.ctl")
        // Only the production folder is searched once it holds a match, and relativePath is
        // measured from it.
        val result = success(locate("plant/prod"))
        assertEquals(listOf("p.ctl"), names(result))
        assertEquals("deep/p.ctl", result.files.single().relativePath)
        assertEquals(FileSource.None, result.fileSource)
    }

    @Test
    fun broadSearchesParentAndSearchFolders() {
        File(temp.root, "plant/prod").mkdirs()
        file("plant/side/a.CTL")
        // Ten days old, so beyond the five-day limit.
        file("plant/side/old.ctl", ageDays = 10)
        file("plant/Windows/w.ctl")
        // Skip names match folders ignoring case, so SKIP is passed over.
        file("plant/SKIP/x.ctl")
        file("extra/e.ctl")
        val result = success(locate("plant/prod", "plant/side", "extra"))
        // a.CTL matches despite its case, old.ctl is too old, and neither Windows/w.ctl nor
        // SKIP/x.ctl is returned.
        assertEquals(listOf("a.CTL", "e.ctl"), names(result))
        val folders = listOf("plant", "extra").map { File(temp.root, it).path }
        // The search folder plant/side lies inside plant, is not listed on its own, and its file
        // appears only once.
        assertEquals(FileSource.Folders(folders), result.fileSource)
    }

    @Test
    fun siblingsOnlySearchesNamedSiblings() {
        File(temp.root, "plant/prod").mkdirs()
        file("plant/Control/c.ctl")
        file("plant/side/s.ctl")
        // The sibling name "control" matches the folder Control ignoring case; plant/side is not
        // searched.
        val result = success(locate("plant/prod", scope = SearchScope.ControlFileSiblingsOnly, names = listOf("control")))
        assertEquals(listOf("c.ctl"), names(result))
        assertEquals(FileSource.Folders(listOf(File(temp.root, "plant/Control").path)), result.fileSource)
    }

    @Test
    fun noControlFilesIsEmptySuccessButMissingPathFails() {
        File(temp.root, "plant/prod").mkdirs()
        // A production folder with no matches gives an empty Success, not a Failure.
        assertEquals(ControlFileResult(emptyList(), FileSource.None), success(locate("plant/prod")))
        val missing = locate("plant/missing")
        // A production path that does not exist yields Loading then Failure, nothing else.
        assertEquals(Loading, missing.first())
        assertTrue(missing.last() is Failure)
        assertEquals(2, missing.size)
    }

    @Test
    fun settingsStoreSettersShowInFlows() = runBlocking {
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        val dataStore = PreferenceDataStoreFactory.create(scope = scope) { File(temp.root, "machine.preferences_pb") }
        val store = MachineSettingsStore(dataStore, MachineModel())
        // Before anything is stored, the machine type is the first Snapshot.
        assertEquals(Snapshot.entries.first(), store.machineTypeFlow.first())
        store.setMachineDirectory("/machines/one")
        store.setStartAppFullscreen(true)
        store.setMachineType(Snapshot.Grader)
        // Sets port and baud, while the stored save time stays null.
        store.setGnssBaud("COM3", 9600)
        // The store has no setter for it; the key strings are the stored identifiers.
        dataStore.edit { it[stringPreferencesKey("machine_attachment_directory")] = "/att" }
        assertEquals("/machines/one", store.machineDirectoryFlow.first())
        assertEquals("/att", store.machineAttachmentDirectoryFlow.first())
        assertEquals(Snapshot.Grader, store.machineTypeFlow.first())
        assertEquals(FileEvent("COM3", 9600, null), store.gnssSettingFlow.first())
        assertTrue(store.settingsFlow.first().startAppFullScreen)

        // Clearing the attachment directory leaves the machine directory alone.
        store.clearAttachmentDirectory()
        assertNull(store.machineAttachmentDirectoryFlow.first())
        assertEquals("/machines/one", store.machineDirectoryFlow.first())
        store.clearSettings()
        assertEquals(MachineSettings(null, null, Snapshot.entries.first(), FileEvent(null, null, null), false), store.settingsFlow.first())
        // Stores ordinal 3, one past the last of the three constants, which reads back as the
        // first type.
        dataStore.edit { it[intPreferencesKey("machine_type")] = Snapshot.entries.size }
        assertEquals(Snapshot.entries.first(), store.machineTypeFlow.first())
        scope.cancel()
    }

    @Test
    fun listMachineFilesFiltersByNameDirectoryAndAge() {
        file("m/a.txt")
        file("m/sub/b.txt")
        file("m/c.log")
        file("m/Skip/d.txt")
        file("m/old.txt", ageDays = 10)
        val store = MachineSettingsStore(PreferenceDataStoreFactory.create { File(temp.root, "s.preferences_pb") }, MachineModel())
        fun list(path: String) = runBlocking {
            // Lists files under path that are at most five days old, outside folders named skip,
            // and whose names end in .txt.
            store.listMachineFiles(File(temp.root, path).path, 5 * day, setOf("skip")) { it.endsWith(".txt") }.toList()
        }
        assertEquals(listOf("a.txt", "sub/b.txt"), success(list("m")).map { it.relativePath }.sorted())
        // A path that does not exist and a path that names a file both give Loading then Failure.
        for (bad in listOf("none", "m/a.txt")) {
            val results = list(bad)
            assertEquals(2, results.size)
            assertTrue(results.last() is Failure)
        }
    }
}
