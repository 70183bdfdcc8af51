package com.ixretec.squink.tv.screens

import androidx.compose.runtime.MutableState
import com.ixretec.squink.tv.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Puts a whole album on the jukebox. When it should play now the jukebox screen is opened,
// otherwise a short notice is shown.
private fun queueAlbum(
    scope: CoroutineScope,
    albumId: String,
    onPlayJukebox: () -> Unit,
    queuedFlash: MutableState<String>,
    playNow: Boolean
) {
    scope.launch {
        // A non-numeric id goes to the server as null. Only playNow replaces the queue, so adding
        // never discards it. A failure shows a notice.
        runCatching { ApiClient.jukeboxAdd(albumId = albumId.toLongOrNull(), playNow = playNow) }
            .onSuccess {
                // The jukebox screen opens only after the server accepted the album.
                if (playNow) onPlayJukebox()
                else queuedFlash.value = "Album added to the queue"
            }
            .onFailure { queuedFlash.value = "Couldn't queue that" }
    }
}

// Track action "Play Now": closes the dialog and starts the track on the jukebox.
internal fun playTrackNow(
    scope: CoroutineScope,
    trackAction: MutableState<Pair<String, String>?>,
    track: Pair<String, String>,
    onPlayJukebox: () -> Unit
) {
    // The dialog closes at once, without waiting for the request.
    trackAction.value = null
    scope.launch {
        // playNow = true starts this track at once. A non-numeric id sends an empty list.
        runCatching { ApiClient.jukeboxAdd(listOfNotNull(track.first.toLongOrNull()), playNow = true) }
            .onSuccess { onPlayJukebox() }
    }
}

// Track action "Add to the queue": closes the dialog and appends the track to the jukebox queue.
internal fun queueTrack(
    scope: CoroutineScope,
    trackAction: MutableState<Pair<String, String>?>,
    queuedFlash: MutableState<String>,
    track: Pair<String, String>
) {
    trackAction.value = null
    // The notice follows the request, so a failure is told as such.
    scope.launch {
        queuedFlash.value = runCatching { ApiClient.jukeboxAdd(listOfNotNull(track.first.toLongOrNull())) }
            .fold({ "Added to the queue" }, { "Couldn't queue that" })
    }
}

// Track action "Save to Playlist": closes the dialog and adds the track to the chosen playlist.
internal fun saveTrackToPlaylist(
    scope: CoroutineScope,
    trackAction: MutableState<Pair<String, String>?>,
    queuedFlash: MutableState<String>,
    track: Pair<String, String>,
    playlistId: Long
) {
    trackAction.value = null
    scope.launch {
        queuedFlash.value = runCatching { ApiClient.playlistAdd(playlistId, listOfNotNull(track.first.toLongOrNull())) }
            .fold({ "Saved to the playlist" }, { "Couldn't save to the playlist" })
    }
}
