/*
 * Turns an item-based key function into an index-based one over a fixed list.
 */
package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.SeriesItem

internal class SeriesRowKey(
    private val key: (SeriesItem) -> Any,
    private val items: List<SeriesItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
