/*
 * Turns a content type function for each photo into the index-based form a lazy grid uses.
 */
package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.PhotoItem

internal fun photoGridContentType(contentType: (PhotoItem) -> Any?, items: List<PhotoItem>): (Int) -> Any? =
    { index -> contentType(items[index]) }
