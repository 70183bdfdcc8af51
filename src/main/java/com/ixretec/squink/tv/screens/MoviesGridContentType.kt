/*
 * Adapts a per-movie content-type function to an index-based one, reading each index from the
 * captured movie list.
 */
package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.MediaItem

internal class MoviesGridContentType(
    private val contentType: (MediaItem) -> Any?,
    private val items: List<MediaItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
