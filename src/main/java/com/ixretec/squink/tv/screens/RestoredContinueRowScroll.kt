package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.LazyListState

/** Restores the Continue Watching shelf to a saved item index. */
internal class RestoredContinueRowScroll(private val cwState: LazyListState) {
    /**
     * Jumps straight to the saved item with no animation; call from a coroutine.
     */
    suspend operator fun invoke(index: Int) {
        cwState.scrollToItem(index)
    }
}
