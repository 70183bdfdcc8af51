/*
 * Adapts a span function that works on a movie to one that works on a grid index, by reading the
 * movie at that index from the captured list.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.ixretec.squink.tv.data.MediaItem

internal class MoviesGridSpan(
    private val span: LazyGridItemSpanScope.(MediaItem) -> GridItemSpan,
    private val items: List<MediaItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The stored lambda takes the span scope as its receiver, so it is called with the scope
     * passed as the first argument.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
