package com.ixretec.squink.tv.screens

import androidx.compose.runtime.MutableState
import com.ixretec.squink.tv.data.ImageLoader
import com.ixretec.squink.tv.data.MediaItem

/** Prefetch the posters of the first 14 movies. */
internal suspend fun prefetchMoviePosters(movies: MutableState<List<MediaItem>>) {
    // take(14) never throws; shorter or empty lists prefetch whatever they hold.
    ImageLoader.prefetch(movies.value.take(14).map { it.posterPath })
}
