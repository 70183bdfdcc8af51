/*
 * Holds the state plumbing and one navigation row for a settings screen. Small read and write
 * helpers wrap Compose state holders, so every access reads or writes the holder's current value.
 * saveSetting applies an edit to the shared settings map at once, then sends it to ApiClient in a
 * coroutine and either stamps the save time or rolls back. rescanClick uses the rescan message
 * state as its only guard against starting a second run. NavEntry draws a focusable row whose
 * highlight depends on whether it is selected.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.ixretec.squink.tv.data.AdminStatus
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.LibraryInfo
import com.ixretec.squink.tv.ui.FocusCard
import com.ixretec.squink.tv.ui.NightBloom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readFlag(state: MutableState<Boolean?>): Boolean? = state.value

private fun readAdminStatus(state: MutableState<AdminStatus?>): AdminStatus? = state.value

private fun readLibraries(state: MutableState<List<LibraryInfo>>): List<LibraryInfo> = state.value

private fun readSettings(state: MutableState<Map<String, String>>): Map<String, String> = state.value

private fun readText(state: MutableState<String?>): String? = state.value

private fun readSection(state: MutableState<SettingsSection>): SettingsSection = state.value

private fun readScanMessage(state: MutableState<String?>): String? = state.value

/**
 * Uses longValue on MutableLongState, so the timestamp is read without boxing.
 */
private fun readSavedAt(state: MutableLongState): Long = state.longValue

private fun readSwitch(state: MutableState<Boolean>): Boolean = state.value

private fun writeSwitch(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun writeSettings(state: MutableState<Map<String, String>>, value: Map<String, String>) {
    state.value = value
}

private fun writeSaveError(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun writeSavedAt(state: MutableLongState, value: Long) {
    state.longValue = value
}

private fun writeSection(state: MutableState<SettingsSection>, value: SettingsSection) {
    state.value = value
}

private fun writeScanMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun readSaveError(state: MutableState<String?>): String? = state.value

// Applies the change locally first, then pushes it to the server; on failure the
// key's previous value is restored and the error is shown.
internal fun saveSetting(
    scope: CoroutineScope,
    settings: MutableState<Map<String, String>>,
    saveError: MutableState<String?>,
    savedAt: MutableLongState,
    key: String,
    value: String,
) {
    // The snapshot is taken before the optimistic write, so a failure restores this key as it was
    // before this edit and keeps other keys' later edits.
    val previous = readSettings(settings)
    // Builds a new map instead of mutating the old one, so Compose sees a changed value and
    // recomposes.
    writeSettings(settings, readSettings(settings) + (key to value))
    // Clears any earlier error as soon as a new edit starts.
    writeSaveError(saveError, null)
    scope.launch {
        try {
            // Sends only the edited key, not the whole map.
            ApiClient.putAdminSettings(mapOf(key to value))
            // Set only on success, as epoch milliseconds, so a failed save leaves the last success
            // time unchanged.
            writeSavedAt(savedAt, System.currentTimeMillis())
        } catch (e: Exception) {
            val old = previous[key]
            // If the key existed before the edit, its old value is put back, so a → "1", edited to
            // "2" and failed, returns to "1". A key that was new is removed instead.
            writeSettings(settings, if (old != null) readSettings(settings) + (key to old) else readSettings(settings) - key)
            // The message is cut to 70 characters. An exception with no message shows as "Couldn't
            // save (null).".
            writeSaveError(saveError, "Couldn't save (${e.message?.take(70)}).")
        }
    }
}

private fun readInnerFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeInnerFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Writes the chosen section into the shared state that drives which section is shown.
 */
private fun selectSection(section: SettingsSection, state: MutableState<SettingsSection>) {
    writeSection(state, section)
}

// Ignored while a rescan is already running (the message doubles as the busy flag).
internal fun rescanClick(scope: CoroutineScope, rescanMessage: MutableState<String?>) {
    if (readScanMessage(rescanMessage) == null) {
        // Written before the coroutine starts, so a second click that arrives straight away
        // already finds a non-null message and is ignored.
        writeScanMessage(rescanMessage, "Rescanning…")
        scope.launch { runRescanAll(rescanMessage) }
    }
}

@Composable
private fun NavEntry(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    FocusCard(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().then(modifier),
        shape = RoundedCornerShape(8.dp),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    if (selected) NightBloom.Charcoal else Color.Transparent,
                    RoundedCornerShape(8.dp),
                )
                .then(if (selected) Modifier.border(2.dp, NightBloom.Accent, RoundedCornerShape(8.dp)) else Modifier)
                .padding(horizontal = 16.dp, vertical = 12.dp),
        ) {
            // The selected row gets the accent hover colour and bold weight. Other rows use the
            // normal text colour and medium weight, both at 15sp.
            Text(label, style = NightBloom.Body.copy(color = if (selected) NightBloom.AccentHover else NightBloom.Text, fontSize = 15.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium))
        }
    }
}
