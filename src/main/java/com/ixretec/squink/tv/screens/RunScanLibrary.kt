package com.ixretec.squink.tv.screens

import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.LibraryInfo
import kotlinx.coroutines.delay

/**
 * Run a scan for one library. Marks the row "Failed" on error and clears
 * its entry from [scanStatus] once done.
 */
internal suspend fun runScanLibrary(
    lib: LibraryInfo,
    scanStatus: SnapshotStateMap<String, String>,
) {
    try {
        ApiClient.scanLibrary(lib.id)
        // Keeps the row's current status visible for 3 s before the finally block removes it.
        delay(3000)
    } catch (e: Exception) {
        scanStatus[lib.id] = "Failed"
        delay(3000)
    } finally {
        // Runs on success, failure or cancellation.
        scanStatus.remove(lib.id)
    }
}
