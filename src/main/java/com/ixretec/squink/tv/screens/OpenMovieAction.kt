package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.MediaItem

/** onClick handler for one media card — opens the movie by its id. */
internal class OpenMovieAction(
    private val onOpenMovie: (String) -> Unit,
    private val movie: MediaItem,
) : () -> Unit {
    /**
     * Only the id is passed on; the rest of the item is unused.
     */
    override fun invoke() {
        onOpenMovie(movie.id)
    }
}
