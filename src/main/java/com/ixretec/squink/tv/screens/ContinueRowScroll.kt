package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.LazyListState

/** Scrolls the Continue Watching shelf to the given item index. */
internal class ContinueRowScroll(private val cwState: LazyListState) {
    /**
     * Jumps straight to the item with no animation; call from a coroutine.
     */
    suspend operator fun invoke(index: Int) {
        cwState.scrollToItem(index)
    }
}
