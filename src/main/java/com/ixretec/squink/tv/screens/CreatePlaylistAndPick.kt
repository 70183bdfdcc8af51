package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.ApiClient

/**
 * Create a playlist with [name] and hand its id to [onPick]. A failure is
 * ignored and [onPick] is not called.
 */
internal suspend fun createPlaylistAndPick(
    name: String,
    onPick: (Long) -> Unit,
) {
    // Any exception from the create call is swallowed here, so onPick only ever sees a real id.
    runCatching { ApiClient.playlistCreate(name) }
        .onSuccess { onPick(it.id) }
}
