package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.LazyListState

/** Restored-view scroll for the TV shelf — see [RestoredContinueRowScroll]. */
internal class RestoredTvRowScroll(private val tvState: LazyListState) {
    /**
     * Jumps straight to the saved item with no animation; call from a coroutine.
     */
    suspend operator fun invoke(index: Int) {
        tvState.scrollToItem(index)
    }
}
