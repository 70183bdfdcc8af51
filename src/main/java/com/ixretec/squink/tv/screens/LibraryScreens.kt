/*
 * Two Compose screens show the movie and TV show libraries as poster grids. Each loads its list in
 * a LaunchedEffect when it enters composition: it takes the list from MemCache if present,
 * otherwise fetches it from ApiClient, stores it in the cache and starts poster prefetching with
 * the shared state holder. While loading, on error or on an empty list, a centered message
 * replaces the grid and the function returns early. Once a list is shown, a second effect keyed on
 * that list restores the focus saved in focusMemory and scrolls the grid to it.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.ContinueItem
import com.ixretec.squink.tv.data.MediaItem
import com.ixretec.squink.tv.data.MemCache
import com.ixretec.squink.tv.data.SeriesItem
import com.ixretec.squink.tv.ui.CenteredMessage
import com.ixretec.squink.tv.ui.PageTitle
import com.ixretec.squink.tv.ui.rememberListFocus

import kotlinx.coroutines.launch

@Composable
fun MoviesScreen(focusMemory: MutableMap<String, String>, onOpenMovie: (String) -> Unit) {
    // The holder is kept apart from the delegated var so the holder itself, not a snapshot of the
    // list, can be passed to prefetchMoviePosters.
    val moviesState = remember { mutableStateOf<List<MediaItem>>(emptyList()) }
    var movies by moviesState
    var continueItems by remember { mutableStateOf<List<ContinueItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        val cached = MemCache.get<List<MediaItem>>("section:movies")
        if (cached != null) {
            movies = cached
            // On a cache hit, continue-watching also comes only from the cache and falls back to
            // empty. No network call is made and no prefetch is started.
            continueItems = MemCache.get("cw", 30_000L) ?: emptyList()
            loading = false
            return@LaunchedEffect
        }
        loading = true
        try {
            movies = ApiClient.movies()
            // Continue-watching is optional; a failure leaves it empty.
            continueItems = runCatching { ApiClient.continueWatching() }.getOrDefault(emptyList())
            MemCache.put("section:movies", movies)
            MemCache.put("cw", continueItems)
            // The prefetch is a child of the effect's coroutine, so it runs alongside the rest of
            // the effect. The finally block clears loading without waiting for it, and leaving
            // composition cancels it.
            launch { prefetchMoviePosters(moviesState) }
        } catch (e: Exception) {
            // Only the first 80 characters of the message are kept. A null message renders as
            // "null" inside the parentheses.
            error = "Couldn't load movies (${e.message?.take(80)})."
        } finally {
            loading = false
        }
    }

    if (loading) { CenteredMessage("Loading movies…"); return }
    // The elvis operator is needed because a delegated var cannot be smart-cast after the null
    // check.
    if (error != null) { CenteredMessage(error ?: ""); return }
    if (movies.isEmpty()) { CenteredMessage("No movies in the library yet."); return }

    // Only movie entries are kept, indexed by mediaId. If two entries share an id, associateBy
    // keeps the later one. For example, entries for ids a, b, a give a map of size 2 that holds
    // the second a.
    val continueMap = remember(continueItems) {
        continueItems
            .filter { it.mediaType == "movie" }
            .associateBy { it.mediaId }
    }

    val gridState = rememberLazyGridState()
    val focus = rememberListFocus("movies", focusMemory)

    // Restore the remembered focus and grid scroll once the list is shown.
    LaunchedEffect(movies) {
        if (movies.isNotEmpty()) {
            // The ids are passed in grid order, so an index handed to the callback is also a grid
            // position for scrollMovieGridToItem.
            focus.restore(movies.map { it.id }) { index -> scrollMovieGridToItem(gridState, index) }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(start = 48.dp, top = 40.dp, end = 48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        PageTitle("Movies")
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 124.dp),
            state = gridState,
            contentPadding = PaddingValues(top = 14.dp, bottom = 48.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Keys come from movie ids, which must be unique because lazy grids reject duplicate
            // keys. MoviesGridItem returns a function, which is invoked here with the item scope
            // and the index.
            items(
                movies.size,
                key = { i -> movies[i].id },
                contentType = { "posterCard" }
            ) { i ->
                // The card shows the movie's progress from its continue-watching entry.
                MoviesGridItem(movies, continueMap, focus, onOpenMovie)(this, i)
            }
        }
    }
}

@Composable
fun TvShowsScreen(focusMemory: MutableMap<String, String>, onOpenSeries: (String, String) -> Unit) {
    val seriesState = remember { mutableStateOf<List<SeriesItem>>(emptyList()) }
    var series by seriesState
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(Unit) {
        val cached = MemCache.get<List<SeriesItem>>("section:tv")
        // A cache hit skips both the fetch and the poster prefetch and never sets error.
        if (cached != null) { series = cached; loading = false; return@LaunchedEffect }
        loading = true
        try {
            series = ApiClient.series()
            MemCache.put("section:tv", series)
            // As with movies, prefetching gets the state holder and is cancelled with the effect.
            launch { prefetchTvShowPosters(seriesState) }
        } catch (e: Exception) {
            error = "Couldn't load TV shows (${e.message?.take(80)})."
        } finally {
            loading = false
        }
    }

    if (loading) { CenteredMessage("Loading TV shows…"); return }
    if (error != null) { CenteredMessage(error ?: ""); return }
    if (series.isEmpty()) { CenteredMessage("No TV shows in the library yet."); return }

    val gridState = rememberLazyGridState()
    val focus = rememberListFocus("tv", focusMemory)

    // Restore the remembered focus and grid scroll once the list is shown.
    LaunchedEffect(series) {
        if (series.isNotEmpty()) {
            // The same restore as on the movie screen, with "tv" as the focus key so the two
            // screens keep separate positions.
            focus.restore(series.map { it.id }) { index -> scrollTvShowGridToItem(gridState, index) }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(start = 48.dp, top = 40.dp, end = 48.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        PageTitle("TV Shows")
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 124.dp),
            state = gridState,
            contentPadding = PaddingValues(top = 14.dp, bottom = 48.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Each cell receives the whole list and its own index rather than the single item.
            items(
                series.size,
                key = { i -> series[i].id },
                contentType = { "posterCard" }
            ) { i ->
                TvShowsGridItem(series, i, onOpenSeries, focus)
            }
        }
    }
}
