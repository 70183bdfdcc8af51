/*
 * Shows the "Continue Watching" row as a horizontal list of wide cards with progress bars, one
 * card for each ContinueItem in continueRow. The caller supplies the scroll state, the focus
 * helper and the play callback, and this code only reads them. When a card is clicked, its media
 * type becomes "episode", "track" or "movie", and that type goes to onPlay with the id, the title
 * and a start position.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixretec.squink.tv.data.ContinueItem
import com.ixretec.squink.tv.data.MediaItem
import com.ixretec.squink.tv.ui.CardAspect
import com.ixretec.squink.tv.ui.ListFocus
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.PosterCard
import com.ixretec.squink.tv.ui.RowHeader

/** The optional "Continue Watching" row. Item's captured state is passed in. */
internal class ContinueRowItem(
    private val featured: MediaItem?,
    private val cwState: LazyListState,
    private val cwFocus: ListFocus,
    private val onPlay: (String, String, String, Double) -> Unit,
    private val continueRow: MutableState<List<ContinueItem>>,
) {
    /**
     * Declared as an operator so the caller can run an instance like a composable function inside
     * a lazy item.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // With no featured item above, the row gets 40dp of top padding instead of 24dp.
        Column(Modifier.padding(top = if (featured == null) 40.dp else 24.dp)) {
            RowHeader("Continue Watching")
            LazyRow(
                state = cwState,
                contentPadding = PaddingValues(horizontal = 48.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Each key is "mediaType:mediaId", for example "episode:42", and LazyRow requires
                // keys to be unique. The same string is passed to cwFocus.itemModifier, so focus
                // follows the same card as the key. Resume example: at 600s with a fraction of
                // 0.5, playback starts at 600. At a fraction of 0.97, it starts at 0.
                items(
                    items = continueRow.value,
                    key = { "${it.mediaType}:${it.mediaId}" },
                    contentType = { "wideCard" },
                ) { item ->
                    // Progress-bearing wide card. Tapping resumes at the saved
                    // position unless the item is nearly finished.
                    PosterCard(
                        title = item.title,
                        subtitle = item.subtitle,
                        posterPath = item.backdropPath ?: item.posterPath,
                        kind = if (item.mediaType == "track") MediaKind.MUSIC else MediaKind.MOVIE,
                        onClick = {
                            val type = when (item.mediaType) {
                                "episode" -> "episode"
                                "track" -> "track"
                                else -> "movie"
                            }
                            val pos = if (item.positionSeconds > 0.0 && item.fraction < 0.95) item.positionSeconds else 0.0
                            onPlay(type, item.mediaId, item.title, pos)
                        },
                        width = 210.dp,
                        aspect = CardAspect.WIDE,
                        progress = item.fraction.toFloat(),
                        modifier = cwFocus.itemModifier("${item.mediaType}:${item.mediaId}"),
                    )
                }
            }
        }
    }
}
