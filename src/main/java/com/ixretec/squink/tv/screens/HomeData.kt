/*
 * Groups four read-only lists (continue items, movies, series and albums) so they can be passed
 * together as one value.
 */
package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.AlbumItem
import com.ixretec.squink.tv.data.ContinueItem
import com.ixretec.squink.tv.data.MediaItem
import com.ixretec.squink.tv.data.SeriesItem

/**
 * It is a plain class rather than a data class, so equality compares references, unlike DayGroup.
 */
internal class HomeData(
    val continueRow: List<ContinueItem>,
    val movies: List<MediaItem>,
    val series: List<SeriesItem>,
    val albums: List<AlbumItem>,
)
