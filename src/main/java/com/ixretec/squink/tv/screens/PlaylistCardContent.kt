/*
 * Shows a playlist's cover as a fixed 120 dp square, drawn by PosterImage from the cover path with
 * the playlist name as its title.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixretec.squink.tv.data.PlaylistInfo
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.PosterImage

/** The square cover inside a playlist tile. */
@Composable
internal fun PlaylistCardContent(playlist: PlaylistInfo) {
    // The image fills this box, so this size alone sets the cover's dimensions in the tile.
    Box(Modifier.size(120.dp)) {
        PosterImage(playlist.coverPath, playlist.name, Modifier.fillMaxSize(), MediaKind.MUSIC)
    }
}
