package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.LazyListState

/** The same scroll as [ContinueRowScroll], for the music shelf. */
internal class AlbumRowScroll(private val alState: LazyListState) {
    /**
     * Jumps straight to the item with no animation; call from a coroutine.
     */
    suspend operator fun invoke(index: Int) {
        alState.scrollToItem(index)
    }
}
