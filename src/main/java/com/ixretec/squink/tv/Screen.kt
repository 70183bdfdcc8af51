/*
 * Names each screen the app can show. MainActivity keeps a list of these as its back stack, shows
 * the last one and picks its top tab from it. Data classes carry the ids, titles or photos that
 * screen needs.
 */
package com.ixretec.squink.tv

import com.ixretec.squink.tv.data.PhotoItem

/**
 * Sealed, so Route's when must cover every subclass. A new screen needs a route there.
 */
sealed class Screen {
    data object Home : Screen()
    data object Login : Screen()
    data object Connect : Screen()
    data object Movies : Screen()
    data class MovieDetail(val movieId: String) : Screen()
    data object TvShows : Screen()
    data class SeriesDetail(val seriesId: String, val title: String) : Screen()
    data object Music : Screen()
    data class AlbumDetail(val albumId: String, val title: String) : Screen()
    data object Photos : Screen()
    /**
     * The viewer starts at index within photos. The idle countdown opens it with screensaver true.
     */
    data class PhotoViewer(
        val index: Int,
        val photos: List<PhotoItem>,
        val slideshow: Boolean,
        val screensaver: Boolean = false,
    ) : Screen()
    /** The full-screen player; kind is "movie", "episode" or "track", resumeAt in seconds. */
    data class Player(val kind: String, val id: String, val title: String, val resumeAt: Double) : Screen()
    data object Apps : Screen()
    data object Settings : Screen()
}
