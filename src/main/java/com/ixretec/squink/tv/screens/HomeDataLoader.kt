/*
 * Fetches the four home shelves at the same time on the receiver scope, writes each result into
 * its state, then caches all four under "section:home". Awaits run in a fixed order, so a slow
 * movies fetch holds back every state write.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.runtime.MutableState
import com.ixretec.squink.tv.data.AlbumItem
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.ContinueItem
import com.ixretec.squink.tv.data.MediaItem
import com.ixretec.squink.tv.data.MemCache
import com.ixretec.squink.tv.data.SeriesItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

// Loads all home-screen data and writes it into the caller's state.
suspend fun CoroutineScope.loadHomeData(
    movies: MutableState<List<MediaItem>>,
    series: MutableState<List<SeriesItem>>,
    continueRow: MutableState<List<ContinueItem>>,
    albums: MutableState<List<AlbumItem>>,
) {
    // If the fetch fails, the Continue Watching row becomes an empty list instead of an error.
    val continueDeferred = async { runCatching { ApiClient.continueWatching() }.getOrElse { emptyList() } }
    // If the recent list fails, the full catalogue is fetched instead; if that call also throws,
    // await rethrows its error.
    val moviesDeferred   = async { runCatching { ApiClient.recentMovies() }.getOrElse { ApiClient.movies() } }
    val seriesDeferred   = async { runCatching { ApiClient.recentSeries() }.getOrElse { ApiClient.series() } }
    val albumsDeferred   = async { runCatching { ApiClient.albums("?limit=20") }.getOrElse { emptyList() } }

    // Each assignment waits for its own deferred; the cache below reads these states back.
    movies.value   = moviesDeferred.await()
    series.value   = seriesDeferred.await()
    continueRow.value = continueDeferred.await()
    albums.value   = albumsDeferred.await()

    // Save into cache
    MemCache.put("section:home", HomeData(
        continueRow = continueRow.value,
        movies      = movies.value,
        series      = series.value,
        albums      = albums.value,
    ))
}
