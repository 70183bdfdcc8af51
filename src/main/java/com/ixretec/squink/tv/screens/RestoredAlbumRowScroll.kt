package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.LazyListState

/** Restored-view scroll for the music shelf — see [RestoredContinueRowScroll]. */
internal class RestoredAlbumRowScroll(private val alState: LazyListState) {
    /**
     * Jumps straight to the saved item with no animation; call from a coroutine.
     */
    suspend operator fun invoke(index: Int) {
        alState.scrollToItem(index)
    }
}
