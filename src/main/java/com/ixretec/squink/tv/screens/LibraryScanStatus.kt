package com.ixretec.squink.tv.screens

import androidx.compose.runtime.Composable
import androidx.tv.material3.Text
import com.ixretec.squink.tv.ui.NightBloom

/** The status entry that scanStatus holds for the library id, or nothing when it holds none. */
@Composable
internal fun LibraryScanStatus(scanStatus: Map<String, String>, id: String) {
    val status = scanStatus[id]
    if (status != null) Text(status, style = NightBloom.Caption)
}
