package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.LazyListState

/** Restored-view scroll for the movies shelf — see [RestoredContinueRowScroll]. */
internal class RestoredMoviesRowScroll(private val mvState: LazyListState) {
    /**
     * Jumps straight to the saved item with no animation; call from a coroutine.
     */
    suspend operator fun invoke(index: Int) {
        mvState.scrollToItem(index)
    }
}
