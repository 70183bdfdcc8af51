/*
 * Shows one album fetched from the server: cover, title, an artist/year line and a track count sit
 * beside a focusable track list, and every action runs as an ApiClient call on the screen's
 * coroutine scope. Three load-state variables (loading, error, album) are filled by one effect
 * keyed on albumId, and the when block picks which of them to render. Each action reports its
 * result through the single queuedFlash note, which an effect clears after 2.5 seconds. Only the
 * play actions call onPlayJukebox, and only after their request returns without throwing. The
 * track dialog and the album playlist picker are composed after the main body.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.AlbumItem
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.ui.AccentButton
import com.ixretec.squink.tv.ui.CenteredMessage
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.PosterImage
import com.ixretec.squink.tv.ui.QuietButton
import com.ixretec.squink.tv.ui.requestFocusSafely
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/* ---------------- album detail (tracks) ---------------- */

/**
 * Album view: art + play/queue actions on the left, the track list on the
 * right. A track opens an action dialog.
 */
@Composable
fun AlbumDetailScreen(
    albumId: String,
    albumTitle: String,
    onPlayJukebox: () -> Unit,
) {
    // This scope belongs to the composition, so requests launched from clicks are cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    var album by remember { mutableStateOf<AlbumItem?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // The track whose action menu (play / queue / playlist) is open.
    var trackAction by remember { mutableStateOf<Pair<String, String>?>(null) }
    // Holds the short status note shown under the buttons; null hides it.
    var queuedFlash by remember { mutableStateOf<String?>(null) }
    // "Add album to playlist" opens the shared playlist picker.
    var albumPickerOpen by remember { mutableStateOf(false) }
    // Keyed on the text itself, so each new note cancels the pending wait and starts a fresh 2500
    // ms one; setting the same text again while it shows does not restart the timer.
    LaunchedEffect(queuedFlash) { if (queuedFlash != null) { delay(2500); queuedFlash = null } }

    // Keyed on albumId, so a different album reloads and shows "Loading…" again, with the last
    // error cleared. The error text is cut to 80 characters so a long exception message can't
    // flood the screen.
    LaunchedEffect(albumId) {
        loading = true
        error = null
        // On failure album keeps its old value, but error is checked before album in the when
        // below, so the old album is not drawn while error is set.
        try { album = ApiClient.albumDetail(albumId) }
        catch (e: Exception) { error = "Couldn't load album (${e.message?.take(80)})." }
        finally { loading = false }
    }

    // Queues the whole album; with playNow the jukebox opens, otherwise a short note is shown.
    fun queueAlbum(playNow: Boolean) {
        scope.launch {
            try {
                // albumId is converted to a Long, so a non-numeric id becomes null here instead of
                // throwing.
                ApiClient.jukeboxAdd(albumId = albumId.toLongOrNull(), playNow = playNow)
                // onPlayJukebox runs inside the try, so an exception from it also lands in the
                // catch and shows the failure note.
                if (playNow) onPlayJukebox() else queuedFlash = "Album added to the queue"
            } catch (e: Exception) {
                queuedFlash = "Couldn't queue that"
            }
        }
    }

    when {
        // loading is tested first, so a reload shows "Loading…" even while an earlier album or
        // error is still held.
        loading -> CenteredMessage("Loading…")
        error != null -> CenteredMessage(error ?: "")
        else -> {
            // This return exits the whole composable, so if album is still null the body is
            // skipped and neither dialog below is composed either.
            val a = album ?: return
            // The requester is remembered inside this branch, so a new one is created each time
            // the branch is entered again after a reload.
            val firstTrack = remember { FocusRequester() }
            // Keyed on the track list, so focus moves to the first row once for each new list; an
            // empty album skips the request because no row carries firstTrack.
            LaunchedEffect(a.tracks) {
                if (a.tracks.isNotEmpty()) requestFocusSafely(firstTrack, delayMs = 120)
            }

            Row(
                Modifier
                    .fillMaxSize()
                    .padding(start = 48.dp, top = 40.dp, end = 48.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Controls column.
                Column(Modifier.width(300.dp)) {
                    Box(Modifier.size(260.dp)) {
                        PosterImage(a.coverPath, a.title, Modifier.fillMaxSize(), kind = MediaKind.MUSIC)
                    }
                    Text(
                        a.title,
                        style = NightBloom.TitleLarge.copy(fontSize = 24.sp),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 16.dp),
                    )
                    // For example, an artist and 1999 give "Artist  •  1999", a year alone gives
                    // "1999", and with neither the caption is left out.
                    listOfNotNull(a.artist, a.year?.toString()).joinToString("  •  ")
                        .takeIf { it.isNotEmpty() }
                        ?.let {
                            Text(it, style = NightBloom.Caption.copy(fontSize = 13.sp), modifier = Modifier.padding(top = 5.dp))
                        }
                    Text("${a.tracks.size} tracks", style = NightBloom.Caption, modifier = Modifier.padding(top = 3.dp))

                    Spacer(Modifier.height(14.dp))
                    // Both queue buttons go through queueAlbum, and only this one passes playNow =
                    // true.
                    AccentButton("Play album", onClick = { queueAlbum(playNow = true) })
                    Spacer(Modifier.height(8.dp))
                    QuietButton("Add to queue", onClick = { queueAlbum(playNow = false) })
                    Spacer(Modifier.height(8.dp))
                    // This only opens the picker; the request is sent once a playlist is chosen.
                    QuietButton("Add to playlist", onClick = { albumPickerOpen = true })
                    // The note sits in the controls column, so results of track actions taken in
                    // the list on the right also appear here.
                    queuedFlash?.let {
                        Text(it, style = NightBloom.Caption.copy(color = NightBloom.Mint), modifier = Modifier.padding(top = 10.dp))
                    }
                    Text(
                        "Press OK on any song to play it, queue it,\nor save it to a playlist.",
                        style = NightBloom.Caption.copy(fontSize = 12.sp),
                        modifier = Modifier.padding(top = 14.dp),
                    )
                }

                Spacer(Modifier.width(36.dp))

                // Track list.
                LazyColumn(
                    modifier = Modifier.widthIn(max = 620.dp),
                    contentPadding = PaddingValues(top = 4.dp, bottom = 48.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // Rows are keyed by track id, so focus and row state follow a track rather
                    // than a position; LazyColumn requires these keys to be unique within the
                    // list.
                    itemsIndexed(a.tracks, key = { _, t -> t.id }, contentType = { _, _ -> "trackRow" }) { index, track ->
                        TrackLine(
                            number = index + 1,
                            title = track.title,
                            duration = fmtDuration(track.durationSeconds),
                            // OK opens the track's action dialog.
                            onClick = { trackAction = track.id to track.title },
                            modifier = if (index == 0) Modifier.focusRequester(firstTrack) else Modifier,
                        )
                    }
                }
            }
        }
    }

    // Each handler clears trackAction first, so the dialog closes before its request finishes.
    trackAction?.let { action ->
        TrackActionDialog(
            title = action.second,
            onPlayNow = {
                trackAction = null
                scope.launch {
                    // If the play request fails the jukebox does not open and a note says so.
                    try {
                        // A non-numeric track id yields an empty list here, and the call is still
                        // made with it.
                        ApiClient.jukeboxAdd(listOfNotNull(action.first.toLongOrNull()), playNow = true)
                        onPlayJukebox()
                    } catch (_: Exception) {
                        queuedFlash = "Couldn't play that"
                    }
                }
            },
            onQueue = {
                trackAction = null
                scope.launch {
                    try {
                        // Without playNow the track is only appended, and the note reuses the
                        // track title held in the pair.
                        ApiClient.jukeboxAdd(listOfNotNull(action.first.toLongOrNull()))
                        queuedFlash = "Added \"${action.second}\""
                    } catch (_: Exception) {
                        queuedFlash = "Couldn't queue that"
                    }
                }
            },
            onAddToPlaylist = { playlistId ->
                trackAction = null
                scope.launch {
                    // The note follows the request, so a failure is told as such.
                    try {
                        // The same id conversion as for play and queue is used, so a non-numeric
                        // id sends an empty list.
                        ApiClient.playlistAdd(playlistId, listOfNotNull(action.first.toLongOrNull()))
                        queuedFlash = "Added to the playlist"
                    } catch (_: Exception) {
                        queuedFlash = "Couldn't add to the playlist"
                    }
                }
            },
            onDismiss = { trackAction = null },
        )
    }

    if (albumPickerOpen) {
        // Dismissing only clears the flag; no request is sent.
        Dialog(onDismissRequest = { albumPickerOpen = false }) {
            Column(
                Modifier
                    .width(470.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(NightBloom.SurfaceHigh)
                    .padding(26.dp),
            ) {
                // The heading uses the albumTitle parameter, not the loaded album's title.
                Text("Add \"${albumTitle}\" to a playlist", style = NightBloom.TitleMedium.copy(fontSize = 18.sp), maxLines = 2, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(16.dp))
                // The chosen playlist's id arrives in onPick, which closes the dialog before
                // sending the request.
                PlaylistPicker(
                    onPick = { playlistId ->
                        albumPickerOpen = false
                        scope.launch {
                            try {
                                // As with a single track, the note follows the request.
                                ApiClient.playlistAdd(playlistId, albumId = albumId.toLongOrNull())
                                queuedFlash = "Album saved to the playlist"
                            } catch (_: Exception) {
                                queuedFlash = "Couldn't add to the playlist"
                            }
                        }
                    },
                )
            }
        }
    }
}
