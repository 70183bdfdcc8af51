package com.ixretec.squink.tv.screens

import androidx.compose.runtime.MutableState
import com.ixretec.squink.tv.data.AlbumItem
import com.ixretec.squink.tv.data.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val readOpenAlbum get() = { it: androidx.compose.runtime.MutableState<AlbumItem?> -> it.value }

private val readFlag get() = { it: androidx.compose.runtime.MutableState<Boolean> -> it.value }

private val writeFlag get() = { it: androidx.compose.runtime.MutableState<Boolean>, v: Boolean -> it.value = v }

private val readMessage get() = { it: androidx.compose.runtime.MutableState<String> -> it.value }

/** Adds [item] to the Jukebox queue.
 *  With [playNow] it then calls [onPlayJukebox]; otherwise it shows a message. */
private fun queueAlbum(
    scope: CoroutineScope,
    onPlayJukebox: () -> Unit,
    message: MutableState<String>,
    item: AlbumItem,
    playNow: Boolean,
) {
    // queueAlbum returns before the add finishes; the result is handled inside the coroutine.
    scope.launch {
        // A non-numeric id becomes null instead of throwing. Any failure of the call is caught
        // here, so onPlayJukebox doesn't run and a failure message shows instead.
        runCatching { ApiClient.jukeboxAdd(albumId = item.id.toLongOrNull(), playNow = playNow) }
            .onSuccess {
                if (playNow) onPlayJukebox()
                else message.value = "Album added to the queue"
            }
            .onFailure { message.value = "Couldn't queue that" }
    }
}

/**
 * Differs from the next lambda only in passing playNow = true.
 */
private val playAlbumNow get() = { item: AlbumItem, scope: CoroutineScope, onPlayJukebox: () -> Unit, message: MutableState<String> ->
    queueAlbum(scope, onPlayJukebox, message, item, playNow = true)
}

private val addAlbumToQueue get() = { item: AlbumItem, scope: CoroutineScope, onPlayJukebox: () -> Unit, message: MutableState<String> ->
    queueAlbum(scope, onPlayJukebox, message, item, playNow = false)
}
