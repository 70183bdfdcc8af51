package com.ixretec.squink.tv.screens

import androidx.compose.runtime.MutableState
import com.ixretec.squink.tv.data.AlbumItem
import com.ixretec.squink.tv.data.ContinueItem
import com.ixretec.squink.tv.data.ImageLoader
import com.ixretec.squink.tv.data.MediaItem
import com.ixretec.squink.tv.data.SeriesItem

// Prefetches the artwork for the rows currently held in the home screen's state.
suspend fun prefetchHomeRowArt(
    continueRow: MutableState<List<ContinueItem>>,
    movies: MutableState<List<MediaItem>>,
    series: MutableState<List<SeriesItem>>,
    albums: MutableState<List<AlbumItem>>,
) {
    // Reads each state's value once, so rows replaced after this call starts are not prefetched.
    prefetchHomeArt(continueRow.value, movies.value, series.value, albums.value)
}

/** Warms the image cache with the art each home row shows, row by row from the top. */
suspend fun prefetchHomeArt(
    continueRow: List<ContinueItem>,
    movies: List<MediaItem>,
    series: List<SeriesItem>,
    albums: List<AlbumItem>,
) {
    ImageLoader.prefetch(
        continueRow.map { it.backdropPath ?: it.posterPath } + movies.map { it.posterPath } +
            series.map { it.posterPath } + albums.map { it.coverPath }
    )
}
