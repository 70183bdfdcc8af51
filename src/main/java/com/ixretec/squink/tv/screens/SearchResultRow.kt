/*
 * Renders a jukebox search hit as a MediaListRow with a fixed 40dp square music cover, and hands
 * clicks straight to the caller.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.JukeboxSearchItem
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.NightBloom

/** One search hit: cover, title, "artist • album" and the track's length. */
@Composable
internal fun SearchResultRow(item: JukeboxSearchItem, onClick: () -> Unit) {
    // listOfNotNull drops a missing artist or album, and the trailing slot draws nothing when
    // fmtDuration returns null.
    MediaListRow(
        artPath = item.coverPath,
        artKind = MediaKind.MUSIC,
        title = { item.title },
        subtitle = listOfNotNull(item.artist, item.album),
        trailing = { fmtDuration(item.durationSeconds)?.let { Text(it, style = NightBloom.Caption) } },
        onClick = onClick,
        artW = 40.dp, artH = 40.dp,
    )
}
