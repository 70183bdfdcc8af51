/*
 * Moves focus to the first slideshow option through requestFocusSafely, with 90L.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.ui.focus.FocusRequester

import com.ixretec.squink.tv.ui.requestFocusSafely

internal suspend fun requestSlideshowFocus(firstFocus: FocusRequester) {
    firstFocus.requestFocusSafely(90L)
}
