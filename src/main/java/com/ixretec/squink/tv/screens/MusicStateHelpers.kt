package com.ixretec.squink.tv.screens

import androidx.compose.runtime.MutableState
import com.ixretec.squink.tv.data.AlbumItem
import com.ixretec.squink.tv.data.JukeboxSearchItem
import com.ixretec.squink.tv.data.PlaylistInfo
import kotlinx.coroutines.launch

// Small state readers and writers for the music screens, plus the click handlers that reset
// a pair state and launch coroutines.

private fun albumList(s: MutableState<List<AlbumItem>>): List<AlbumItem> = s.value

private fun readInt(s: MutableState<Int>): Int = s.value

private fun setInt(s: MutableState<Int>, v: Int) { s.value = v }

private fun readFlag(s: MutableState<Boolean>): Boolean = s.value

private fun setFlag(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun readText(s: MutableState<String>): String = s.value

private fun readSecondText(s: MutableState<String>): String = s.value

private fun searchResults(s: MutableState<List<JukeboxSearchItem>>): List<JukeboxSearchItem> = s.value

private fun readSecondFlag(s: MutableState<Boolean>): Boolean = s.value

private fun setSecondFlag(s: MutableState<Boolean>, v: Boolean) { s.value = v }

private fun pairValue(s: MutableState<Pair<String, String>?>): Pair<String, String>? = s.value

private fun setPair(s: MutableState<Pair<String, String>?>, v: Pair<String, String>?) { s.value = v }

/**
 * Same order as below: close the dialog, then run the play-now action later, off the click.
 */
private fun onPlayNowConfirmed(
    scope: kotlinx.coroutines.CoroutineScope,
    dialog: MutableState<Pair<String, String>?>,
    track: Pair<String, String>,
    onPlayJukebox: () -> Unit,
) { setPair(dialog, null); scope.launch { AlbumDetailJukeboxAddAndPlay(track, onPlayJukebox)(this) } }

private fun playlists(s: MutableState<List<PlaylistInfo>>): List<PlaylistInfo> = s.value

private fun selectedPlaylist(s: MutableState<PlaylistInfo?>): PlaylistInfo? = s.value

private fun onQueueConfirmed(
    scope: kotlinx.coroutines.CoroutineScope,
    dialog: MutableState<Pair<String, String>?>,
    track: Pair<String, String>,
) { setPair(dialog, null); scope.launch { AlbumDetailJukeboxAdd(track)(this) } }

private fun onAddToPlaylistConfirmed(
    scope: kotlinx.coroutines.CoroutineScope,
    dialog: MutableState<Pair<String, String>?>,
    track: Pair<String, String>,
    trackState: MutableState<Pair<String, String>?>,
    playlistId: Long,
) {
    // The dialog is cleared first so it closes at once. The coroutine reads the track passed in,
    // not the dialog state, so clearing it loses nothing.
    setPair(dialog, null)
    // If scope is already cancelled, the dialog stays closed and the playlist add never runs.
    scope.launch { AlbumDetailPlaylistAdd(playlistId, track)(this) }
}
