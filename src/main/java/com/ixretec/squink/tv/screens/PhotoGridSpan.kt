/*
 * Turns a span function for each photo into the index-based span lambda a lazy grid calls, keeping
 * the span scope receiver.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.ixretec.squink.tv.data.PhotoItem

internal fun photoGridSpan(
    span: LazyGridItemSpanScope.(PhotoItem) -> GridItemSpan,
    items: List<PhotoItem>,
): LazyGridItemSpanScope.(Int) -> GridItemSpan = { index -> span(items[index]) }
