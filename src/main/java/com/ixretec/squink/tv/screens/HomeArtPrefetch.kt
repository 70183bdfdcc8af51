package com.ixretec.squink.tv.screens

import androidx.compose.runtime.MutableState
import com.ixretec.squink.tv.data.AlbumItem
import com.ixretec.squink.tv.data.ContinueItem
import com.ixretec.squink.tv.data.MediaItem
import com.ixretec.squink.tv.data.SeriesItem

/**
 * Prefetches the art for every home shelf, using the current contents of the
 * Continue Watching, movies, series and albums rows.
 */
internal class HomeArtPrefetch(
    private val continueRow: MutableState<List<ContinueItem>>,
    private val movies: MutableState<List<MediaItem>>,
    private val series: MutableState<List<SeriesItem>>,
    private val albums: MutableState<List<AlbumItem>>,
) {
    /**
     * Reads each row's value once per call, so the art fetched matches the rows as they stand now;
     * later changes need another call.
     */
    suspend operator fun invoke() {
        prefetchHomeArt(continueRow.value, movies.value, series.value, albums.value)
    }
}
