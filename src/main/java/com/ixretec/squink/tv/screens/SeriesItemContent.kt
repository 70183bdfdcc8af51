/*
 * Draws the series poster at a given position in a fixed series list, reporting the series id and
 * title on click and taking focus handling from the shared ListFocus.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ixretec.squink.tv.data.SeriesItem
import com.ixretec.squink.tv.ui.ListFocus
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.PosterCard

internal class SeriesItemContent(
    private val items: List<SeriesItem>,
    private val onOpenSeries: (String, String) -> Unit,
    private val tvFocus: ListFocus,
) {
    @Composable
    @Suppress("ComposableNaming")
    fun LazyItemScope.Content(index: Int) {
        // index must lie within items, or this lookup throws.
        val t = items[index]
        PosterCard(
            title = t.title,
            subtitle = t.year?.toString(),
            posterPath = t.posterPath,
            kind = MediaKind.TV,
            onClick = { onOpenSeries(t.id, t.title) },
            modifier = tvFocus.itemModifier(t.id),
        )
    }
}
