package com.ixretec.squink.tv.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

// Hero backdrop override: a background path that, while set, is used for the ambient backdrop
// instead of the default hero art.
object AmbientHero {
    /**
     * Snapshot state, so composables reading it recompose when it is set or cleared. Null means
     * the default hero art.
     */
    var overridePath by mutableStateOf<String?>(null)

    // Accent color override. null = no override.
    var accent by mutableStateOf<Color?>(null)
}
