/*
 * Renders a titled, horizontally scrolling row of movie posters as one item of an enclosing lazy
 * list. The movie list is read from a mutable state during composition, so replacing that list
 * recomposes the row. The caller supplies the scroll state, the resume lookup, the focus handling
 * and the open action.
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
import com.ixretec.squink.tv.ui.ListFocus
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.PosterCard
import com.ixretec.squink.tv.ui.RowHeader

internal class MovieRowContent(
    private val mvState: LazyListState,
    private val resumeByKey: Map<String, ContinueItem>,
    private val mvFocus: ListFocus,
    private val onOpenMovie: (String) -> Unit,
    private val moviesState: MutableState<List<MediaItem>>,
) {
    /**
     * As an extension on LazyItemScope, this can only be called from inside an item block of a
     * lazy list.
     */
    @Composable
    @Suppress("ComposableNaming")
    fun LazyItemScope.Content() {
        Column(Modifier.padding(top = 34.dp)) {
            RowHeader("Recently Added Movies")
            LazyRow(
                state = mvState,
                contentPadding = PaddingValues(horizontal = 48.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Keys are movie ids, so ids must be unique, because a lazy list rejects duplicate
                // keys. The one constant content type lets any card's composition be reused for
                // another movie.
                items(
                    items = moviesState.value,
                    key = { it.id },
                    contentType = { "posterCard" },
                ) { m ->
                    val progress = resumeByKey["movie:${m.id}"]?.fraction?.toFloat()
                    // progress is null when resumeByKey has no "movie:<id>" entry or that entry's
                    // fraction is null; for example, id 42 looks up "movie:42".
                    PosterCard(
                        title = m.title,
                        subtitle = m.year?.toString(),
                        posterPath = m.posterPath,
                        kind = MediaKind.MOVIE,
                        onClick = { onOpenMovie(m.id) },
                        progress = progress,
                        rating = m.rating,
                        modifier = mvFocus.itemModifier(m.id),
                    )
                }
            }
        }
    }
}
