package com.ixretec.squink.tv

import com.ixretec.squink.tv.ui.NavTab

/** The top-level tab a screen belongs to; detail screens map to their section's tab. */
private fun tabFor(screen: Screen): NavTab = when (screen) {
    // Login and Connect have no tab and fall through to HOME via else.
    Screen.Home -> NavTab.HOME
    is Screen.Movies, is Screen.MovieDetail -> NavTab.MOVIES
    is Screen.TvShows, is Screen.SeriesDetail -> NavTab.TV
    Screen.Music, is Screen.AlbumDetail -> NavTab.MUSIC
    Screen.Photos, is Screen.PhotoViewer -> NavTab.PHOTOS
    Screen.Apps -> NavTab.APPS
    Screen.Settings -> NavTab.SETTINGS
    else -> NavTab.HOME
}

/**
 * Returns only root screens; with no else branch, adding a NavTab fails to compile until mapped
 * here.
 */
private fun screenFor(tab: NavTab): Screen = when (tab) {
    NavTab.HOME -> Screen.Home
    NavTab.MOVIES -> Screen.Movies
    NavTab.TV -> Screen.TvShows
    NavTab.MUSIC -> Screen.Music
    NavTab.PHOTOS -> Screen.Photos
    NavTab.APPS -> Screen.Apps
    NavTab.SETTINGS -> Screen.Settings
}
