/*
 * Renders a fixed-width card for one playlist, showing its name, its track count and three action
 * buttons. Each button handler first sets the shared playlistAction state to null. It then
 * launches its work in the caller-supplied scope, so that work lives as long as that scope rather
 * than this composable. Deleting also bumps playlistsTick, a counter that other code can observe
 * to reload the playlists.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.PlaylistInfo
import com.ixretec.squink.tv.ui.AccentButton
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.QuietButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun MusicPlaylistActionCard(info: PlaylistInfo, scope: CoroutineScope, onPlayQueue: () -> Unit, playlistAction: MutableState<PlaylistInfo?>, playlistsTick: MutableState<Int>) {
    val actionFocus = remember { FocusRequester() }
    // Keyed on Unit, this runs once when the card enters composition and not again when info
    // changes; it is handed the requester attached to the "Play now" button.
    LaunchedEffect(Unit) { MusicScreenFocusFirst(actionFocus)(this) }
    Column(
        modifier = Modifier
            .width(470.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(NightBloom.SurfaceHigh)
            .padding(26.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Long names are cut to one ellipsized line, so the title never wraps onto extra lines.
        Text(
            info.name,
            style = NightBloom.TitleMedium.copy(fontSize = 18.sp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Text(
            "${info.trackCount} songs",
            style = NightBloom.Caption,
            modifier = Modifier.padding(top = 3.dp, bottom = 16.dp),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // The keys rebuild each handler when the playlist or scope changes, so a click targets
            // the current info.id rather than a stale one.
            val playNow: () -> Unit = remember(scope, info, onPlayQueue) { { playlistAction.value = null; scope.launch { MusicScreenPlayQueue(info, onPlayQueue)(this) } } }
            // runCatching swallows any failure of the queue request, so nothing is reported and
            // the launched coroutine ends normally.
            val addToQueue: () -> Unit = remember(scope, info) { { playlistAction.value = null; scope.launch { runCatching { ApiClient.playlistQueue(info.id) } } } }
            val deletePlaylist: () -> Unit = remember(scope, info) {
                {
                    // This is cleared synchronously, before the request starts, so the reset
                    // happens even if the delete later fails.
                    playlistAction.value = null
                    scope.launch {
                        runCatching { ApiClient.playlistDelete(info.id) }
                        // Refresh the playlist list whether or not the delete succeeded.
                        playlistsTick.value = playlistsTick.value + 1
                    }
                }
            }
            AccentButton("Play now", playNow, Modifier.focusRequester(actionFocus))
            QuietButton("Add to queue", addToQueue)
            QuietButton("Delete", deletePlaylist)
        }
    }
}
