/*
 * Draws one cell of the movie grid as a poster card. The cell looks up its movie by index in the
 * captured list. The movie id then drives three things: the click callback, the progress taken
 * from progressByMovie, and the focus modifier from listFocus.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.ixretec.squink.tv.data.ContinueItem
import com.ixretec.squink.tv.data.MediaItem
import com.ixretec.squink.tv.ui.ListFocus
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.PosterCard

internal class MoviesGridItem(
    private val items: List<MediaItem>,
    private val progressByMovie: Map<String, ContinueItem>,
    private val listFocus: ListFocus,
    private val onOpenMovie: (String) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope, index: Int) {
        val movie = items[index]
        // A missing year gives a null subtitle. A movie absent from progressByMovie gets null
        // progress. The click lambda is remembered with onOpenMovie and movie as keys, so the same
        // instance is reused until either of them changes.
        PosterCard(
            title = movie.title,
            subtitle = movie.year?.toString(),
            posterPath = movie.posterPath,
            kind = MediaKind.MOVIE,
            onClick = remember(onOpenMovie, movie) { { onOpenMovie(movie.id) } },
            progress = progressByMovie[movie.id]?.fraction?.toFloat(),
            rating = movie.rating,
            modifier = listFocus.itemModifier(movie.id),
        )
    }
}
