/*
 * Turns a key function for each photo into the index-based key lookup of a lazy grid.
 */
package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.PhotoItem

internal fun photoGridKey(key: (PhotoItem) -> Any, items: List<PhotoItem>): (Int) -> Any =
    { index -> key(items[index]) }
