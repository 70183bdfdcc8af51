/*
 * Shows a jukebox queue side panel with a Play header, the entry now playing and a scrollable list
 * of entries still to come. A launched loop polls ApiClient.jukeboxState after a fixed delay each
 * time and writes the result into one state holder that drives every redraw. The same holder is
 * handed to QueuePanelEntryClick together with the scope and onPlay, so the current row's click
 * shares state with the polling loop. Queue rows are drawn by QueueRow, which calls back on D-pad
 * OK. The panel then asks the server to remove that entry and fetches the queue again.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.JukeboxEntry
import com.ixretec.squink.tv.data.JukeboxState
import com.ixretec.squink.tv.ui.AccentButton
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.PosterImage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Jukebox queue panel: the current track and the up-next list, refreshed by polling. */
@Composable
internal fun QueuePanel(onPlay: () -> Unit) {
    // The holder is kept as an object, and not only as the delegated var below, so it can be
    // passed to QueuePanelEntryClick and written from outside this function.
    val jukeboxState = remember { mutableStateOf<JukeboxState?>(null) }
    var jukebox by jukeboxState
    val scope = rememberCoroutineScope()
    // Keyed on Unit, the loop starts once when the panel enters composition and is cancelled when
    // it leaves. The delay is the suspension point where that cancellation takes effect.
    LaunchedEffect(Unit) {
        while (true) {
            // A failed poll keeps the last known state instead of clearing it.
            jukebox = runCatching { ApiClient.jukeboxState() }.getOrNull() ?: jukebox
            delay(QUEUE_POLL_MS)
        }
    }
    // The panel is fixed at 290dp wide and fills the available height. The bottom padding sits
    // outside the rounded, tinted surface, and the 16dp padding sits inside it.
    Column(
        modifier = Modifier
            .width(290.dp)
            .fillMaxSize()
            .padding(bottom = 24.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(NightBloom.Surface.copy(alpha = 0.66f))
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Up next",
                modifier = Modifier.weight(1f),
                style = NightBloom.TitleMedium.copy(fontSize = 17.sp),
            )
            AccentButton("Play", onPlay)
        }
        Spacer(Modifier.height(10.dp))
        // Copied to a local val because a delegated property cannot be smart-cast, and the
        // branches below need current to be non-null.
        val current = jukebox
        when {
            current == null -> Text("Loading the queue…", style = NightBloom.Caption)
            // items covers the whole queue. If it is non-empty but current is null, only the
            // up-next list is drawn.
            current.items.isEmpty() -> Text("Nothing queued yet — pick a song or an album.", style = NightBloom.Caption)
            else -> {
                // The currently-playing entry gets its own row above the list.
                current.current?.let { playing ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            // OK plays the queue from this entry.
                            .clickable(onClick = QueuePanelEntryClick(scope, onPlay, playing, jukeboxState))
                            .padding(vertical = 8.dp, horizontal = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            modifier = Modifier
                                .size(44.dp)
                                .clip(RoundedCornerShape(6.dp)),
                        ) {
                            PosterImage(
                                posterPath = playing.coverPath,
                                title = playing.title,
                                modifier = Modifier.fillMaxSize(),
                                kind = MediaKind.MUSIC,
                            )
                        }
                        Spacer(Modifier.width(10.dp))
                        Column {
                            Text(
                                playing.title,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                style = NightBloom.Body.copy(fontSize = 13.sp, fontWeight = FontWeight.SemiBold),
                            )
                            Text(
                                listOfNotNull(playing.artist, "now playing").joinToString("  •  "),
                                maxLines = 1,
                                style = NightBloom.Caption.copy(color = NightBloom.AccentHover, fontSize = 11.sp),
                            )
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                }
                // Scrollable list of the entries still to come.
                val upNext = current.upNext
                LazyColumn(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                    // Keying by entryId keeps each row's identity and focus when the list shifts
                    // after a poll or a removal. LazyColumn requires these keys to be unique.
                    items(
                        items = upNext,
                        key = { it.entryId },
                        contentType = { "queueRow" },
                    ) { item ->
                        QueueRow(item) {
                            // Runs in the panel's scope, so it continues across recompositions. A
                            // failed removal is ignored and the queue is still re-fetched. If that
                            // fetch also fails, the old state stays and the row remains until a
                            // later poll succeeds.
                            scope.launch {
                                runCatching { ApiClient.jukeboxRemove(item.entryId) }
                                jukebox = runCatching { ApiClient.jukeboxState() }.getOrNull() ?: jukebox
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Focusable queue row: D-pad OK calls [onRemove]. */
@Composable
private fun QueueRow(item: JukeboxEntry, onRemove: () -> Unit) {
    // Drives both the row background and the colour of the ✕ mark.
    var focused by remember { mutableStateOf(false) }
    // onFocusChanged sits before focusable so it observes that node's focus. Center, Enter and
    // NumPad Enter are consumed on key-down only. Any other key returns false, so D-pad navigation
    // can still move focus between rows.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(7.dp))
            .background(if (focused) NightBloom.Accent else Color.Transparent)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .onKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown &&
                    (e.key == Key.DirectionCenter || e.key == Key.Enter || e.key == Key.NumPadEnter)) {
                    onRemove()
                    true
                } else false
            }
            .padding(vertical = 7.dp, horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the title take all width left over, so a long title is cut with an
        // ellipsis and the ✕ stays at the right edge.
        Text(
            item.title,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            modifier = Modifier.weight(1f),
            style = NightBloom.Body.copy(fontSize = 13.sp),
        )
        // On focus the mark switches to OnAccent so it stands out against the accent background,
        // and it uses the softest text colour otherwise.
        Text(
            "✕",
            style = NightBloom.Caption.copy(fontSize = 11.sp, color = if (focused) NightBloom.OnAccent else NightBloom.TextSoftest),
        )
    }
}
