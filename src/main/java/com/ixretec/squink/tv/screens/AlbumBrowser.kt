/*
 * Shows a TV screen that lists albums and, once one is chosen, swaps the list for that album's
 * tracklist beside a detail pane with cover, metadata and actions. One nullable openAlbum state
 * picks the layout; Back and the "← All albums" button clear it, and an effect then calls restore
 * on the focus helper from rememberListFocus, which gets the caller's restore map under "music".
 * Play, queue and add-to-playlist run ApiClient calls in a remembered coroutine scope. They report
 * the outcome through a flash message that clears itself after 2500 ms. The playlist dialog needs
 * both pickerOpen and an open album.
 */
package com.ixretec.squink.tv.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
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
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.PosterImage
import com.ixretec.squink.tv.ui.QuietButton
import com.ixretec.squink.tv.ui.requestFocusSafely
import com.ixretec.squink.tv.ui.rememberListFocus

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ── Albums: list of albums, detail view with the full tracklist ──
@Composable
internal fun AlbumBrowser(
    albums: List<AlbumItem>,
    restore: MutableMap<String, String>,
    onPlayTrack: (String, String) -> Unit,
    onAlbumAction: () -> Unit,
    onPlaylistsChanged: () -> Unit
) {
    // Null shows the album list and non-null shows that album's detail. The layout, the Back
    // handler and the dialog all branch on it.
    var openAlbum by remember { mutableStateOf<AlbumItem?>(null) }
    var pickerOpen by remember { mutableStateOf(false) }
    // Status line shown under the detail buttons, set by each API action on success or failure.
    var flash by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()
    val focus = rememberListFocus("music", restore)

    // Keyed on flash, so a new message cancels the pending clear and restarts the 2500 ms wait.
    // Clearing to null reruns the effect, which then does nothing. Setting the same string again
    // is not a state change, so the timer is not restarted.
    LaunchedEffect(flash) { flash?.let { delay(2500); flash = null } }
    // Restore the highlighted album and scroll it back into view, also when the album view closes.
    LaunchedEffect(albums, openAlbum == null) {
        // Reruns whenever the album list changes. It is skipped for an empty list, which has no
        // row to restore or scroll to, and while an album is open.
        if (albums.isNotEmpty() && openAlbum == null) focus.restore(albums.map { it.id }) { index -> listState.scrollToItem(index) }
    }

    // Read into a local val so the smart cast to non-null works in the branches and lambdas below,
    // which a delegated var does not allow.
    val album = openAlbum
    // Enabled only while an album is open, so on the list the Back press is left to handlers
    // outside this screen.
    BackHandler(enabled = album != null) { openAlbum = null }

    Row(Modifier.fillMaxSize()) {
        if (album == null) {
            LazyColumn(
                modifier = Modifier.weight(1f),
                state = listState,
                contentPadding = PaddingValues(top = 4.dp, bottom = 48.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp)
            ) {
                // Rows are keyed by album id, so LazyColumn needs the ids to be unique. The shared
                // contentType lets rows reuse one layout. The subtitle drops missing parts: a null
                // artist with year 1999 gives just ["1999"].
                items(
                    albums,
                    key = { it.id },
                    contentType = { "albumRow" }
                ) { a ->
                    MediaListRow(
                        artPath = a.coverPath,
                        artKind = MediaKind.MUSIC,
                        title = { a.title },
                        subtitle = listOfNotNull(a.artist, a.year?.toString()),
                        trailing = {
                            Text(
                                "${a.tracks.size} tracks",
                                style = NightBloom.Caption,
                                color = NightBloom.TextMuted,
                                maxLines = 1
                            )
                        },
                        onClick = { openAlbum = a },
                        modifier = focus.itemModifier(a.id),
                        artW = 48.dp, artH = 48.dp
                    )
                }
            }
        } else {
            // Attached only to the first track row, so the effect below has a single target to
            // focus.
            val firstTrack = remember { FocusRequester() }
            // Keyed on the album id, so each album that opens moves focus to track 1. An album
            // with no tracks has no row holding firstTrack, so the request is skipped.
            LaunchedEffect(album.id) {
                if (album.tracks.isNotEmpty()) {
                    requestFocusSafely(firstTrack, 120)
                }
            }

            // Fixed-width track column; the detail pane to its right takes the remaining width by
            // weight.
            Column(Modifier.width(290.dp)) {
                QuietButton("← All albums", { openAlbum = null })
                Spacer(Modifier.height(8.dp))

                LazyColumn(
                    contentPadding = PaddingValues(bottom = 48.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // Tracks are keyed by id within the album. The shown number is the list
                    // position plus one, so the third row reads 3 whatever the track's own data
                    // says.
                    itemsIndexed(album.tracks, key = { _, s -> s.id }) { i, s ->
                        val mod = if (i == 0) Modifier.focusRequester(firstTrack) else Modifier
                        TrackLine(
                            number = i + 1,
                            title = s.title,
                            duration = fmtDuration(s.durationSeconds),
                            onClick = { onPlayTrack(s.id, s.title) },
                            modifier = mod
                        )
                    }
                }
            }
        }

        // Checked again so the detail pane sits beside the track column inside the same Row.
        if (album != null) {
            Spacer(Modifier.width(24.dp))
            // Scrolls, so a focused button below the screen's edge is brought into view.
            Column(Modifier.weight(1f).padding(top = 4.dp).verticalScroll(rememberScrollState())) {
                Box(
                    modifier = Modifier
                        .widthIn(max = 300.dp)
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .clip(RoundedCornerShape(16.dp))
                ) {
                    PosterImage(album.coverPath, album.title, Modifier.fillMaxSize(), MediaKind.MUSIC)
                }
                Text(
                    album.title,
                    modifier = Modifier.padding(top = 14.dp).widthIn(max = 300.dp),
                    style = NightBloom.TitleMedium.copy(fontSize = 20.sp),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // The artist or year is dropped when null, while the track count is always
                // included. For example, artist "X", no year and 10 tracks joins to "X  •  10
                // tracks".
                val meta = listOfNotNull(album.artist, album.year?.toString(), "${album.tracks.size} tracks")
                if (meta.isNotEmpty()) {
                    Text(meta.joinToString("  •  "), Modifier.padding(top = 4.dp), style = NightBloom.Caption.copy(fontSize = 12.5.sp))
                }
                Spacer(Modifier.height(14.dp))

                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    AccentButton("Play album", {
                        scope.launch {
                            // The album id is a String and toLongOrNull turns a non-numeric id
                            // into null. Any exception thrown by the call lands in onFailure. On
                            // success, onAlbumAction runs before the message is set.
                            runCatching { ApiClient.jukeboxAdd(albumId = album.id.toLongOrNull(), playNow = true) }
                                .onSuccess { onAlbumAction(); flash = "Playing ${album.title}" }
                                .onFailure { flash = "Couldn't queue that" }
                        }
                    })
                    QuietButton("Queue", {
                        scope.launch {
                            // Same call without playNow. The message counts the tracks held
                            // locally in album.tracks, not a figure returned by the server.
                            runCatching { ApiClient.jukeboxAdd(albumId = album.id.toLongOrNull()) }
                                .onSuccess { onAlbumAction(); flash = "Queued ${album.tracks.size} tracks" }
                                .onFailure { flash = "Couldn't queue that" }
                        }
                    })
                }
                Spacer(Modifier.height(8.dp))
                // Opens the dialog below, which renders only while this album stays open.
                QuietButton("Add to playlist", { pickerOpen = true })

                Text(
                    "Press OK on a song to play, queue,\nor save it to a playlist.",
                    Modifier.padding(top = 12.dp),
                    style = NightBloom.Caption.copy(fontSize = 11.5.sp)
                )

                flash?.let { msg ->
                    Text(msg, Modifier.padding(top = 10.dp), style = NightBloom.Caption.copy(color = NightBloom.Mint))
                }
            }
        }
    }

    // The dialog is shown only while an album detail is open.
    if (pickerOpen && album != null) {
        // Dismissing only closes the dialog; nothing is sent.
        Dialog(onDismissRequest = { pickerOpen = false }) {
            Column(
                Modifier
                    .width(470.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(NightBloom.SurfaceHigh)
                    .padding(26.dp)
            ) {
                Text("Add \"${album.title}\" to a playlist", style = NightBloom.TitleMedium.copy(fontSize = 18.sp), maxLines = 2, overflow = TextOverflow.Ellipsis)
                Spacer(Modifier.height(16.dp))
                // The dialog closes before the request starts, so its result appears as the flash
                // message in the detail pane.
                PlaylistPicker { playlistId ->
                    pickerOpen = false
                    scope.launch {
                        // fold maps success or failure to one of two messages. onPlaylistsChanged
                        // then runs in both cases, after the call has finished.
                        flash = runCatching { ApiClient.playlistAdd(playlistId, albumId = album.id.toLongOrNull()) }
                            .fold({ "Album saved to the playlist" }, { "Couldn't add to the playlist" })
                        onPlaylistsChanged()
                    }
                }
            }
        }
    }
}
