/*
 * Draws one playlist tile for a lazy row: a 120 dp wide column with a focusable card, then the
 * playlist name and song count below it. Clicking the card runs a PlaylistActionHandler built from
 * this playlist and the passed-in playlistActionState.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.ixretec.squink.tv.data.PlaylistInfo
import com.ixretec.squink.tv.ui.FocusCard
import com.ixretec.squink.tv.ui.NightBloom

/** One playlist tile in the lazy row: a focusable card with the name and song count beneath. */
@Composable
internal fun LazyItemScope.PlaylistItemContent(
    items: List<PlaylistInfo>,
    playlistActionState: MutableState<PlaylistInfo?>,
    index: Int,
) {
    // The caller must pass an index inside items, or this lookup throws IndexOutOfBoundsException.
    val playlist = items[index]
    Column(
        modifier = Modifier.width(120.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The handler is remembered per playlist, so a recomposition reuses it and a new one is
        // made only when the item at this index changes.
        FocusCard(
            onClick = remember(playlist) { PlaylistActionHandler(playlist, playlistActionState) },
            shape = RoundedCornerShape(10.dp),
            containerColor = NightBloom.SurfaceHigh,
            content = { PlaylistCardContent(playlist) },
        )
        // A long name is cut to one line ending in an ellipsis within the column width.
        Text(
            text = playlist.name,
            style = NightBloom.Body.copy(fontSize = 12.5.sp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 5.dp),
        )
        // For example, a trackCount of 12 shows as "12 songs".
        Text(
            text = "${playlist.trackCount} songs",
            style = NightBloom.Caption.copy(fontSize = 10.5.sp),
        )
    }
}
