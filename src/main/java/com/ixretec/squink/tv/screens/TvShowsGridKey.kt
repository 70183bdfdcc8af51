/*
 * Adapts a per-series key function to an index-based one, reading each index from the captured
 * series list.
 */
package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.SeriesItem

internal class TvShowsGridKey(
    private val key: (SeriesItem) -> Any?,
    private val items: List<SeriesItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
