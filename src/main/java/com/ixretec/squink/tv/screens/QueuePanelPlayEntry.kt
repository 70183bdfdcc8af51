package com.ixretec.squink.tv.screens

import androidx.compose.runtime.MutableState

import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.JukeboxEntry
import com.ixretec.squink.tv.data.JukeboxState

/**
 * Starts the queued entry on the server and keeps the returned state (the old one
 * on failure), then calls [onPlayQueue].
 */
internal suspend fun playQueueEntry(
    entry: JukeboxEntry,
    state: MutableState<JukeboxState?>,
    onPlayQueue: () -> Unit,
) {
    val result = runCatching { ApiClient.jukeboxPlayEntry(entry.entryId) }.getOrNull()
    // A null result means the call failed, so the current state stays unchanged.
    state.value = result ?: state.value
    // Runs whether or not the server call succeeded.
    onPlayQueue()
}
