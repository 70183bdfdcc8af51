/*
 * Renders one season chip in a lazy row. The chip is marked selected when its number equals the
 * shared selected-season state, and it writes that number back on click. Both selectedSeason and
 * episodes read and write through the MutableState objects passed in, so a click changes state
 * that any composable reading it recomposes on.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import com.ixretec.squink.tv.data.Episode

internal class SeasonItemContent(
    private val items: List<Any?>,
    private val accent: Color,
    private val firstFocus: FocusRequester,
    private val selectedSeasonState: MutableState<Int?>,
    private val episodesState: MutableState<List<Episode>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Items must be Int season numbers.
        val number: Int = items.get(i) as Int
        val selected: Boolean = selectedSeason == number
        // The first chip holds firstFocus only while episodes is empty. Once episodes exist, it
        // drops the requester.
        SeasonChip(
            season = number,
            selected = selected,
            accent = accent,
            onClick = { selectedSeason = number },
            modifier = if (i == 0 && episodes.isEmpty()) Modifier.focusRequester(firstFocus) else Modifier
        )
    }

    private var selectedSeason: Int? by selectedSeasonState
    private var episodes: List<Episode> by episodesState
}
