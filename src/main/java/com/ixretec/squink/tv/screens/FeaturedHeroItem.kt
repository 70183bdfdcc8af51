package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.ixretec.squink.tv.data.ContinueItem
import com.ixretec.squink.tv.data.MediaItem

/**
 * Renders the featured hero item, with its resume entry (looked up by the
 * "movie:<id>" key), the hero play focus and the play / open callbacks.
 */
internal class FeaturedHeroItem(
    private val featured: MediaItem,
    private val resumeByKey: Map<String, ContinueItem>,
    private val heroPlayFocus: FocusRequester,
    private val onPlay: (String, String, String, Double) -> Unit,
    private val onOpenMovie: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Keyed on both inputs, so the same lambda is reused across recompositions and rebuilt
        // when either changes.
        val onOpen = remember(onOpenMovie, featured) { { onOpenMovie(featured.id) } }
        // The resume entry is null when no entry exists under this movie's key.
        Hero(featured, resumeByKey["movie:${featured.id}"], heroPlayFocus, onPlay, onOpen)
    }
}
