/*
 * Draws one series as a TV poster card in a lazy grid. A click opens it by id and title, and its
 * focus modifier comes from the shared ListFocus, keyed by series id.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.ixretec.squink.tv.data.SeriesItem
import com.ixretec.squink.tv.ui.ListFocus
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.PosterCard

@Composable
internal fun LazyGridItemScope.TvShowsGridItem(
    items: List<SeriesItem>,
    index: Int,
    onOpenSeries: (String, String) -> Unit,
    listFocus: ListFocus,
) {
    with(listFocus) {
        val item = items[index]
        // Remembered per callback and item, so the card keeps one click lambda across
        // recompositions.
        val onOpen = remember(onOpenSeries, item) { { onOpenSeries(item.id, item.title) } }
        PosterCard(
            item.title, item.year?.toString(), item.posterPath, MediaKind.TV, onOpen,
            modifier = itemModifier(item.id),
        )
    }
}
