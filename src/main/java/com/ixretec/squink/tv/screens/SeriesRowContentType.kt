/*
 * Turns an item-based content-type function into an index-based one over a fixed series list.
 */
package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.SeriesItem

internal class SeriesRowContentType(
    private val contentType: (SeriesItem) -> Any,
    private val items: List<SeriesItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
