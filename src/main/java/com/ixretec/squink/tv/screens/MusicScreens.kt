/*
 * Builds the TV Jukebox screen, which has an album browser, a debounced track search, a row of
 * saved playlists and a queue panel. Albums load once, from MemCache when present and otherwise
 * from ApiClient, whose result is stored back in the cache. Playlists are fetched again each time
 * the shared playlistsTick counter rises, and child cards and dialogs get that counter's State so
 * they can raise it. Picking a track anywhere fills pendingTrack, which opens TrackActionDialog.
 * Putting a playlist into playlistAction opens its action card in a Dialog.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.Text

import com.ixretec.squink.tv.data.AlbumItem
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.ImageLoader
import com.ixretec.squink.tv.data.JukeboxSearchItem
import com.ixretec.squink.tv.data.MemCache
import com.ixretec.squink.tv.data.PlaylistInfo
import com.ixretec.squink.tv.ui.CenteredMessage
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.PageTitle
import com.ixretec.squink.tv.ui.TvSearchField

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Poll interval for the queue panel. */
internal const val QUEUE_POLL_MS = 4_000L

/** m:ss clock, or null when the value isn't known (zero or negative). */
internal fun fmtDuration(seconds: Double): String? {
    // Fractions are cut off, not rounded, so 125.7 becomes 125 and prints "2:05". Minutes have no
    // upper limit, so 3725 prints "62:05".
    if (seconds <= 0.0) return null
    val s = seconds.toLong()
    return "%d:%02d".format(s / 60, s % 60)
}

// ─── Music ──────────────────────────────────────────────────────────────────
@Composable
fun MusicScreen(focusMemory: MutableMap<String, String>, onOpenAlbum: (String, String) -> Unit, onBack: () -> Unit = {}) {
    var albums by remember { mutableStateOf(emptyList<AlbumItem>()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var query by remember { mutableStateOf("") }
    var results by remember { mutableStateOf(emptyList<JukeboxSearchItem>()) }
    var searching by remember { mutableStateOf(false) }
    // Track awaiting its play-or-queue choice in the action dialog.
    val pendingTrackState = remember { mutableStateOf<Pair<String, String>?>(null) } // id, title
    var pendingTrack by pendingTrackState
    // Note shown after a track action ("Added to the queue", "Saved to the playlist").
    val queuedFlash = remember { mutableStateOf("") }
    // Saved playlists. Empty hides the row entirely, heading included.
    var playlists by remember { mutableStateOf(emptyList<PlaylistInfo>()) }
    // Kept as a State object, not only a delegate, so PlaylistItemContent and
    // MusicPlaylistActionCard can set or clear the selection themselves.
    val playlistAction = remember { mutableStateOf<PlaylistInfo?>(null) }
    var selectedPlaylist by playlistAction
    // Only the change matters, not the value. Any increment restarts the playlists LaunchedEffect.
    val playlistsTickState = remember { mutableStateOf(0) }
    var playlistsTick by playlistsTickState
    val scope = rememberCoroutineScope()

    // Each new note clears itself after 2.5 s.
    LaunchedEffect(queuedFlash.value) { if (queuedFlash.value.isNotEmpty()) { delay(2500); queuedFlash.value = "" } }
    // Re-fetch whenever playlistsTick bumps; a failed fetch leaves the row empty.
    LaunchedEffect(playlistsTick) { playlists = runCatching { ApiClient.playlists() }.getOrDefault(emptyList()) }

    // The Unit key runs this block only when the screen enters composition, not on later
    // recompositions.
    LaunchedEffect(Unit) {
        // Cache hit: render it and skip the fetch.
        val cached = MemCache.get<List<AlbumItem>>("section:music")
        if (cached != null) { albums = cached; loading = false; return@LaunchedEffect }
        loading = true
        try {
            // If this throws, albums stays empty and nothing is cached, so the next visit tries
            // the network again.
            albums = ApiClient.albums()
            MemCache.put("section:music", albums)
            // Warm the cover cache for the whole grid in the background.
            launch {
                albums.forEach { album ->
                    album.coverPath?.let { runCatching { ImageLoader.prefetch(listOf(it)) } }
                }
            }
        } catch (e: Exception) {
            // The message is cut to 80 characters so a long server error can't flood the centered
            // text.
            error = "Couldn't load music (${e.message?.take(80)})."
        } finally {
            loading = false
        }
    }
    // Debounced jukebox search — refires 350ms after typing stops.
    LaunchedEffect(query) {
        // Trimming means a query of only spaces clears the results without calling the API, which
        // matches the isNotBlank check that chooses the search view.
        val q = query.trim()
        if (q.isEmpty()) { results = emptyList(); searching = false; return@LaunchedEffect }
        searching = true
        // A new query restarts this effect and cancels the pending delay, so typing "abc" quickly
        // sends only one request, for "abc".
        delay(350)
        // A failed search looks the same as a search with no matches.
        results = runCatching { ApiClient.jukeboxSearch(q) }.getOrDefault(emptyList())
        searching = false
    }

    when {
        // Loading is checked before error, so an error shows only after the fetch's finally block
        // has cleared loading.
        loading -> CenteredMessage("Loading music…")
        error != null -> CenteredMessage(error ?: "")
        else -> Row(
            modifier = Modifier.fillMaxSize().padding(start = 48.dp, top = 40.dp, end = 40.dp),
        ) {
            Column(modifier = Modifier.weight(1f)) {
                // Title and search share a row; the field fills the remaining width.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    PageTitle("Jukebox")
                    Spacer(Modifier.width(26.dp))
                    Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                        TvSearchField(query, { query = it }, "Search songs, albums or artists")
                    }
                }
                Spacer(Modifier.height(12.dp))
                if (queuedFlash.value.isNotEmpty()) {
                    Text(queuedFlash.value, Modifier.padding(bottom = 8.dp), style = NightBloom.Caption.copy(color = NightBloom.Mint))
                }
                if (query.isNotBlank()) {
                    // While a query is present, search results take the place of both the
                    // playlists row and the album browser.
                    SearchResults(results, searching) { item -> pendingTrack = item.trackId to item.title }
                } else if (albums.isEmpty()) {
                    CenteredMessage("No albums in the library yet.")
                } else {
                    Column {
                        // Self-hides while there are no playlists.
                        if (playlists.isNotEmpty()) {
                            Text(
                                "Playlists",
                                style = NightBloom.Body.copy(color = NightBloom.TextMuted, fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
                                modifier = Modifier.padding(bottom = 8.dp),
                            )
                            LazyRow(
                                modifier = Modifier.padding(bottom = 14.dp),
                                horizontalArrangement = Arrangement.spacedBy(14.dp),
                            ) {
                                // Keying tiles by playlist id keeps each tile's composition and
                                // focus attached to the same playlist when a refetch reorders the
                                // list.
                                itemsIndexed(playlists, key = { _, p -> p.id }, contentType = { _, _ -> "playlistTile" }) { index, _ ->
                                    PlaylistItemContent(playlists, playlistAction, index)
                                }
                            }
                        }
                        // The album browser uses the same pendingTrack path as search, so tracks
                        // from both places open the same dialog.
                        AlbumBrowser(
                            albums,
                            focusMemory,
                            { id, title -> pendingTrack = id to title },
                            onBack,
                            // Bumping playlistsTick re-fetches the playlists.
                            { playlistsTick++ },
                        )
                    }
                }
            }
            Spacer(Modifier.width(20.dp))
            // The queue panel sits to the right of the main column in the loaded layout only, not
            // while loading or when there is an error.
            QueuePanel(onBack)
        }
    }

    // The dialog comes after the main content so it draws above it. It stays open until one of its
    // callbacks clears pendingTrackState.
    pendingTrack?.let { track ->
        TrackActionDialog(
            track.second,
            { playTrackNow(scope, pendingTrackState, track, onBack) },
            { queueTrack(scope, pendingTrackState, queuedFlash, track) },
            { playlistId -> saveTrackToPlaylist(scope, pendingTrackState, queuedFlash, track, playlistId); playlistsTick++ },
            { pendingTrack = null },
        )
    }

    // Closing the dialog outside the card clears the selection, which removes the dialog on the
    // next recomposition.
    selectedPlaylist?.let { pl ->
        Dialog(onDismissRequest = { selectedPlaylist = null }) {
            // The card bumps playlistsTick so the playlist row re-fetches after the dialog changes
            // playlists.
            MusicPlaylistActionCard(pl, scope, onBack, playlistAction, playlistsTickState)
        }
    }
}
