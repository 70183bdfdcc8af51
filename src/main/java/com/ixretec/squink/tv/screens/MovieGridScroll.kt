package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.grid.LazyGridState

/** Scroll the grid so [index] is the first visible item. */
internal suspend fun scrollMovieGridToItem(gridState: LazyGridState, index: Int) {
    // Jumps without animation; index must not be negative.
    gridState.scrollToItem(index)
}
