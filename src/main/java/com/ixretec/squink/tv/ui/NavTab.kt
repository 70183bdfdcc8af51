/*
 * Defines the seven top-level navigation destinations, each pairing a user-visible label with an
 * outlined Material icon; declaration order fixes each entry's ordinal.
 */
package com.ixretec.squink.tv.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Apps
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.ui.graphics.vector.ImageVector

/** Top-level navigation destinations. */
enum class NavTab(val label: String, val icon: ImageVector) {
    /**
     * Labels are fixed English string literals rather than string resources.
     */
    HOME("Home", Icons.Outlined.Home),
    MOVIES("Movies", Icons.Outlined.Movie),
    TV("TV Shows", Icons.Outlined.Tv),
    /**
     * The label shown here is "Jukebox", not a form of the constant name MUSIC.
     */
    MUSIC("Jukebox", Icons.Outlined.MusicNote),
    PHOTOS("Photos", Icons.Outlined.Image),
    APPS("Apps", Icons.Outlined.Apps),
    SETTINGS("Settings", Icons.Outlined.Settings),
}
