package com.ixretec.squink.tv.screens

import androidx.compose.runtime.MutableState
import com.ixretec.squink.tv.data.PlaylistInfo

/** Playlist tile click: opens the tile's playlist in the action card. */
internal class PlaylistActionHandler(
    private val playlist: PlaylistInfo,
    private val playlistActionState: MutableState<PlaylistInfo?>,
) : () -> Unit {
    override fun invoke() {
        playlistActionState.value = playlist
    }
}
