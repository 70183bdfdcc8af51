/*
 * Builds the TV settings screen: a left column of section entries and a right pane that shows the
 * chosen section. On first composition it asks ApiClient for admin status and then for libraries
 * and admin settings. The answer decides whether every section is offered or only the account one.
 * The screen owns all of the state: status, libraries, settings, and the scan and save messages.
 * It hands values and callbacks down to the section composables, and focus goes to the first nav
 * entry once admin status has resolved.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.AdminStatus
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.ApiException
import com.ixretec.squink.tv.data.LibraryInfo
import com.ixretec.squink.tv.ui.AccentButton
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.QuietButton
import com.ixretec.squink.tv.ui.requestFocusSafely
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(
    onSignOut: () -> Unit,
    onChangeServer: () -> Unit,
) {
    // Every click handler below launches its network work here, so that work is tied to this
    // screen's composition and is cancelled when the screen leaves it.
    val scope = rememberCoroutineScope()
    // null until the admin status call answers; false when the server refuses admin access.
    var adminAllowed by remember { mutableStateOf<Boolean?>(null) }
    var status by remember { mutableStateOf<AdminStatus?>(null) }
    var libraries by remember { mutableStateOf<List<LibraryInfo>>(emptyList()) }
    // The holder itself is kept, not only the delegated value, so saveSetting receives the State
    // object rather than a snapshot of the current map. The same applies to savedAtState and
    // saveErrorState.
    val settingsState = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    var settings by settingsState
    var loadError by remember { mutableStateOf<String?>(null) }
    var section by remember { mutableStateOf(SettingsSection.SERVER) }
    var serverMessage by remember { mutableStateOf<String?>(null) }
    val rescanMessage = remember { mutableStateOf<String?>(null) }
    // Keyed by library id. A present key marks a scan that has been requested, and onScan uses
    // that to ignore repeat presses.
    val scanStatus = remember { mutableStateMapOf<String, String>() }
    // A value of 0 means nothing has been saved yet. Any new value restarts the "Saved." effect
    // below.
    val savedAtState = remember { mutableLongStateOf(0L) }
    val savedAt by savedAtState
    var showSaved by remember { mutableStateOf(false) }
    val saveErrorState = remember { mutableStateOf<String?>(null) }
    val saveError by saveErrorState
    val firstSectionFocus = remember { FocusRequester() }

    // While adminAllowed is null the full entry list is shown. If it then becomes false, the list
    // shrinks to the account entry alone, so focus is requested only after the final list is
    // known.
    LaunchedEffect(adminAllowed) {
        if (adminAllowed != null) firstSectionFocus.requestFocusSafely(120L)
    }

    // adminStatus runs first; if it throws, libraries and settings are never fetched. Those two
    // are wrapped in runCatching, so their failure silently leaves an empty list or map.
    LaunchedEffect(Unit) {
        try {
            status = ApiClient.adminStatus()
            adminAllowed = true
            libraries = runCatching { ApiClient.libraries() }.getOrDefault(emptyList())
            settings = runCatching { ApiClient.adminSettings() }.getOrDefault(emptyMap())
        } catch (e: ApiException) {
            // 401 or 403 hides the server-only sections, so the selected section is forced to
            // ACCOUNT, which stays visible.
            if (e.code == 403 || e.code == 401) {
                adminAllowed = false
                section = SettingsSection.ACCOUNT
            } else {
                adminAllowed = true
                // Other failures still count as allowed, so the full nav appears and the server
                // section shows this text. Only the first 80 characters of the message are kept.
                loadError = "Couldn't load server status (${e.message?.take(80)})."
            }
        } catch (e: Exception) {
            adminAllowed = true
            loadError = "Couldn't load server status (${e.message?.take(80)})."
        }
    }

    // Shows the "Saved." note for a moment after each successful save.
    LaunchedEffect(savedAt) {
        // The guard keeps the note hidden at the initial 0. A save during the 2.5-second wait
        // restarts the effect, so the note stays up 2.5 seconds from the latest save.
        if (savedAt > 0L) {
            showSaved = true
            delay(2500L)
            showSaved = false
        }
    }

    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 48.dp, top = 40.dp, end = 48.dp, bottom = 24.dp),
    ) {
        // Uses hasFocus, so this is true while any entry inside the column is focused. Selection
        // highlighting is then suppressed, leaving only the focus style.
        var navFocused by remember { mutableStateOf(false) }
        Column(
            modifier = Modifier
                .width(230.dp)
                .onFocusChanged { navFocused = it.hasFocus },
        ) {
            Text("Settings", style = NightBloom.TitleLarge.copy(fontSize = 30.sp))
            Spacer(Modifier.height(24.dp))
            // Before admin status resolves (null) and when it is true, every entry is offered.
            val sections =
                if (adminAllowed == false) listOf(SettingsSection.ACCOUNT) else SettingsSection.entries
            // Only the entry at index 0 carries firstSectionFocus, which is the target of the
            // focus effect above.
            sections.forEachIndexed { i, entry ->
                NavEntry(
                    label = entry.label,
                    selected = entry == section && !navFocused,
                    onClick = { section = entry },
                    modifier = if (i == 0) Modifier.focusRequester(firstSectionFocus) else Modifier,
                )
                Spacer(Modifier.height(8.dp))
            }
            if (adminAllowed == false) {
                Spacer(Modifier.height(10.dp))
                Text("Server settings need an admin sign-in.", style = NightBloom.Caption)
            }
        }
        Spacer(Modifier.width(40.dp))
        Box(modifier = Modifier.weight(1f)) {
            when {
                // While admin status is unknown, the loading text replaces any section, whatever
                // section holds.
                adminAllowed == null -> Text("Loading…", style = NightBloom.Caption)
                section == SettingsSection.SERVER -> ServerSection(
                    status,
                    loadError,
                    rescanMessage.value,
                    onRescan = { rescanClick(scope, rescanMessage) },
                    serverMessage,
                    onRefresh = {
                        scope.launch {
                            // On success the stored error is cleared along with the status update.
                            // On failure the old status and loadError are kept, and only the
                            // message reports the truncated error.
                            serverMessage = try {
                                status = ApiClient.adminStatus()
                                loadError = null
                                "Server status refreshed."
                            } catch (e: Exception) {
                                "Refresh failed (${e.message?.take(80)})."
                            }
                        }
                    },
                )
                section == SettingsSection.LIBRARIES -> LibrariesSection(
                    libraries,
                    scanStatus,
                    onScan = { lib ->
                        if (!scanStatus.containsKey(lib.id)) {
                            // The entry is written before the coroutine starts, so a second press
                            // during the scan finds the key and is ignored.
                            scanStatus[lib.id] = "Scanning…"
                            scope.launch { runScanLibrary(lib, scanStatus) }
                        }
                    },
                )
                // Each change is routed through saveSetting with the state holders, so the
                // settings map, save error and save time are handled there.
                section == SettingsSection.PLAYBACK -> PlaybackSection(
                    settings,
                    showSaved,
                    saveError,
                    onChange = { key, value ->
                        saveSetting(scope, settingsState, saveErrorState, savedAtState, key, value)
                    },
                )
                else -> AccountSection(adminAllowed == false, onSignOut, onChangeServer)
            }
        }
    }
}

/**
 * Each row gets its status by library id, or null when no scan was requested for it.
 */
@Composable
internal fun LibrariesSection(
    libraries: List<LibraryInfo>,
    scanStatus: Map<String, String>,
    onScan: (LibraryInfo) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text("LIBRARIES", style = NightBloom.LabelMedium)
        if (libraries.isEmpty()) {
            Text("No libraries configured.", style = NightBloom.BodySmall)
        } else {
            libraries.forEachIndexed { i, lib ->
                LibraryRow(lib, scanStatus[lib.id], i, onScan)
            }
        }
    }
}

/**
 * Overwrites the library's entry with the outcome. An ApiException gives fixed text, while any
 * other exception shows at most 60 characters of its message.
 */
internal suspend fun scanLibrary(lib: LibraryInfo, scanStatus: MutableMap<String, String>) {
    try {
        ApiClient.scanLibrary(lib.id)
        scanStatus[lib.id] = "Scan started."
    } catch (_: ApiException) {
        scanStatus[lib.id] = "Scan failed — check server logs."
    } catch (e: Exception) {
        scanStatus[lib.id] = "Scan failed: ${e.message?.take(60)}"
    }
}

@Composable
private fun LibraryRow(
    lib: LibraryInfo,
    status: String?,
    index: Int,
    onScan: (LibraryInfo) -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    // Only the first row pulls focus, once, when it enters composition. With an empty list no row
    // exists, so nothing is focused.
    if (index == 0) {
        LaunchedEffect(Unit) { focusRequester.requestFocusSafely() }
    }
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier =
            Modifier
                .fillMaxWidth()
                .background(if (focused) NightBloom.CharcoalLit else Color.Transparent)
                .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(lib.name, style = NightBloom.TitleMedium)
            val detail = buildString {
                append(lib.kind)
                // For example, a movies library under /media while scanning reads "movies  ·
                // /media  ·  Scanning…". An empty path drops its separator.
                if (lib.path.isNotEmpty()) append("  ·  ").append(lib.path)
                if (status != null) append("  ·  ").append(status)
            }
            Text(detail, style = NightBloom.Caption)
        }
        AccentButton(
            text = "Scan",
            modifier = Modifier
                .focusRequester(focusRequester)
                .onFocusChanged { focused = it.isFocused },
            onClick = { onScan(lib) },
        )
    }
}

/**
 * The title depends on signedOut, and the Reconnect button is wired to onSignOut.
 */
@Composable
internal fun ReconnectSection(
    signedOut: Boolean,
    onSignOut: () -> Unit,
    onChangeServer: () -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.fillMaxWidth(),
    ) {
        val title = if (signedOut) "You're signed out of this session."
                    else "You're signed in to Squink on this TV."
        Text(title, style = NightBloom.BodyLarge)
        Text("",                      style = NightBloom.BodySmall)
        Text("The library stays cached, so browsing works offline.",  style = NightBloom.BodySmall)
        Text("Reconnect to pick up new titles or reach the stream.", style = NightBloom.BodySmall)

        AccentButton(text = "Reconnect", onClick = onSignOut)
        QuietButton(text = "Change server", onClick = onChangeServer)
    }
}

@Composable
private fun NavEntry(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    var focused by remember { mutableStateOf(false) }
    // Focus wins over selection in both bg and fg. For example, a focused, selected entry gets
    // CharcoalLit, Text colour and the accent border.
    val bg = when {
        focused  -> NightBloom.CharcoalLit
        selected -> NightBloom.SurfaceHigh
        else     -> Color.Transparent
    }
    val fg = when {
        focused  -> NightBloom.Text
        selected -> NightBloom.AccentHover
        else     -> NightBloom.TextMuted
    }
    val border = if (focused) Modifier.border(1.5.dp, NightBloom.AccentHover) else Modifier
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(bg)
            .then(border)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
    ) {
        // A selected or focused entry uses the larger TitleMedium style; every other entry uses
        // Body.
        val style = if (selected || focused) NightBloom.TitleMedium else NightBloom.Body
        Text(label, style = style.copy(color = fg))
    }
}

/**
 * A read-only row: a fixed-width label followed by its value.
 */
@Composable
private fun SettingRow(
    label: String,
    value: String,
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed label width makes values in stacked rows start at the same x: 180dp plus the
        // 12dp spacer, or 192dp from the row's start.
        Text(label, style = NightBloom.Body, modifier = Modifier.width(180.dp))
        Spacer(Modifier.width(12.dp))
        Text(value, style = NightBloom.Body)
    }
}
