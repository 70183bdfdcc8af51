package com.ixretec.squink.tv.screens

import androidx.compose.runtime.MutableState
import com.ixretec.squink.tv.data.ImageLoader
import com.ixretec.squink.tv.data.SeriesItem

/** Prefetch the posters of the first 14 series. */
internal suspend fun prefetchTvShowPosters(series: MutableState<List<SeriesItem>>) {
    // take(14) never throws; shorter or empty lists prefetch whatever they hold.
    ImageLoader.prefetch(series.value.take(14).map { it.posterPath })
}
