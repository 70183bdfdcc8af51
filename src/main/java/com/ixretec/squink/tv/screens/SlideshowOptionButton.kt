/*
 * Draws one slideshow duration choice as a button labelled in seconds. It uses the accent style
 * when selected and the quiet style otherwise.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.ixretec.squink.tv.data.Prefs
import com.ixretec.squink.tv.ui.AccentButton
import com.ixretec.squink.tv.ui.QuietButton

@Composable
internal fun SlideshowOptionButton(
    selected: Boolean,
    option: Int,
    focusOffset: Int,
    firstFocus: FocusRequester,
    seconds: MutableState<Int>,
) {
    // In either branch only the button at focusOffset 0 gets firstFocus, so that requester goes to
    // one button.
    if (selected) {
        // The selected option's click does nothing.
        AccentButton(
            "${option}s",
            remember { { } },
            if (focusOffset == 0) Modifier.focusRequester(firstFocus) else Modifier,
        )
    } else {
        QuietButton(
            "${option}s",
            remember(option) { { seconds.value = option; Prefs.slideshowSeconds = option } },
            if (focusOffset == 0) Modifier.focusRequester(firstFocus) else Modifier,
        )
    }
}
