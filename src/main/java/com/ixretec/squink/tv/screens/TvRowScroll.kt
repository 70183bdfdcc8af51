package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.LazyListState

/** The same scroll as [ContinueRowScroll], for the TV shelf. */
internal class TvRowScroll(private val tvState: LazyListState) {
    /**
     * Jumps straight to the item with no animation; call from a coroutine.
     */
    suspend operator fun invoke(index: Int) {
        tvState.scrollToItem(index)
    }
}
