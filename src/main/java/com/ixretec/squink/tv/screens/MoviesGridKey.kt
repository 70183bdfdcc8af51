/*
 * Adapts a per-movie key function to an index-based one, reading each index from the captured
 * movie list.
 */
package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.MediaItem

internal class MoviesGridKey(
    private val key: (MediaItem) -> Any?,
    private val items: List<MediaItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
