package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp
import com.ixretec.squink.tv.data.AlbumItem
import com.ixretec.squink.tv.data.ContinueItem
import com.ixretec.squink.tv.data.MediaItem
import com.ixretec.squink.tv.data.MemCache
import com.ixretec.squink.tv.data.SeriesItem
import com.ixretec.squink.tv.ui.CenteredMessage
import com.ixretec.squink.tv.ui.rememberListFocus
import com.ixretec.squink.tv.ui.requestFocusSafely
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The Home tab: the featured movie, then Continue Watching (only when there is something to
 * continue), Recently Added Movies, Shows and Albums. Rows cached by an earlier visit show at once;
 * focus returns to the card last focused, or else to the hero's Play button.
 */
@Composable
fun HomeScreen(
    focusMemory: MutableMap<String, String>,
    onPlay: (kind: String, id: String, title: String, resumeAt: Double) -> Unit,
    onOpenMovie: (String) -> Unit,
    onOpenSeries: (id: String, title: String) -> Unit,
    onOpenAlbum: (id: String, title: String) -> Unit,
) {
    val cached = remember { MemCache.get<HomeData>("section:home") }
    val continueRow = remember { mutableStateOf<List<ContinueItem>>(cached?.continueRow ?: emptyList()) }
    val movies = remember { mutableStateOf<List<MediaItem>>(cached?.movies ?: emptyList()) }
    val series = remember { mutableStateOf<List<SeriesItem>>(cached?.series ?: emptyList()) }
    val albums = remember { mutableStateOf<List<AlbumItem>>(cached?.albums ?: emptyList()) }
    var loading by remember { mutableStateOf(cached == null) }
    var error by remember { mutableStateOf<String?>(null) }

    val homeState = rememberLazyListState()
    val cwState = rememberLazyListState()
    val mvState = rememberLazyListState()
    val tvState = rememberLazyListState()
    val alState = rememberLazyListState()
    // One memory per row; the "home" group remembers which row held focus last.
    val cwFocus = rememberListFocus("home:continue", focusMemory, "home")
    val mvFocus = rememberListFocus("home:movies", focusMemory, "home")
    val tvFocus = rememberListFocus("home:tv", focusMemory, "home")
    val alFocus = rememberListFocus("home:albums", focusMemory, "home")
    val heroPlayFocus = remember { FocusRequester() }

    // The newest movie with a backdrop is featured, else the newest movie.
    val featured = remember(movies.value) { movies.value.firstOrNull { it.backdropPath != null } ?: movies.value.firstOrNull() }
    val resumeByKey = remember(continueRow.value) { continueRow.value.associateBy { "${it.mediaType}:${it.mediaId}" } }
    // The outer list's items, top to bottom; a row's position here is its item index.
    val rows = listOfNotNull(
        "hero".takeIf { featured != null },
        "continue".takeIf { continueRow.value.isNotEmpty() },
        "movies".takeIf { movies.value.isNotEmpty() },
        "tv".takeIf { series.value.isNotEmpty() },
        "albums".takeIf { albums.value.isNotEmpty() },
    )

    LaunchedEffect(Unit) {
        if (cached != null) return@LaunchedEffect
        try {
            // The inner scope makes a failed request end here, in the catch, rather than fail the
            // effect's own scope.
            coroutineScope { loadHomeData(movies, series, continueRow, albums) }
        } catch (e: Exception) {
            error = "Couldn't load the library (${e.message?.take(80)})."
        } finally {
            loading = false
        }
    }

    // Once the rows are in: warm their art, then put focus back on the remembered card.
    LaunchedEffect(loading) {
        if (loading || error != null) return@LaunchedEffect
        launch { prefetchHomeRowArt(continueRow, movies, series, albums) }
        // Brings the row on screen first, so its cards are composed when focus is requested.
        val onScreen: suspend (String) -> Unit = { row -> homeState.scrollToItem(rows.indexOf(row).coerceAtLeast(0)) }
        val restored = when (focusMemory["home"]) {
            "home:continue" -> cwFocus.restore(continueRow.value.map { "${it.mediaType}:${it.mediaId}" }) {
                onScreen("continue"); RestoredContinueRowScroll(cwState)(it)
            }
            "home:movies" -> mvFocus.restore(movies.value.map { it.id }) { onScreen("movies"); RestoredMoviesRowScroll(mvState)(it) }
            "home:tv" -> tvFocus.restore(series.value.map { it.id }) { onScreen("tv"); RestoredTvRowScroll(tvState)(it) }
            "home:albums" -> alFocus.restore(albums.value.map { it.id }) { onScreen("albums"); RestoredAlbumRowScroll(alState)(it) }
            else -> false
        }
        if (!restored && featured != null) heroPlayFocus.requestFocusSafely()
    }

    if (loading) { CenteredMessage("Loading…"); return }
    if (error != null) { CenteredMessage(error ?: ""); return }

    LazyColumn(Modifier.fillMaxSize(), state = homeState, contentPadding = PaddingValues(bottom = 48.dp)) {
        featured?.let { movie ->
            item(key = "hero") {
                // Focus on the hero makes it the place to come back to.
                Box(Modifier.onFocusChanged { if (it.hasFocus) focusMemory["home"] = "hero" }) {
                    FeaturedHeroItem(movie, resumeByKey, heroPlayFocus, onPlay, onOpenMovie)(this@item)
                }
            }
        }
        if (continueRow.value.isNotEmpty()) {
            item(key = "continue") { ContinueRowItem(featured, cwState, cwFocus, onPlay, continueRow)(this) }
        }
        if (movies.value.isNotEmpty()) {
            item(key = "movies") { with(MovieRowContent(mvState, resumeByKey, mvFocus, onOpenMovie, movies)) { Content() } }
        }
        if (series.value.isNotEmpty()) {
            item(key = "tv") { RecentlyAddedShelf(tvState, series, tvFocus, onOpenSeries) }
        }
        if (albums.value.isNotEmpty()) {
            item(key = "albums") { AlbumRowContent(alState, alFocus, onOpenAlbum, albums)(this) }
        }
    }
}
