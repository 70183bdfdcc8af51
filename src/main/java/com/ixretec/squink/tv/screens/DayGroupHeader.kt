/*
 * Draws the header for one day group in a lazy grid: the group label and its photo count, in muted
 * semibold text.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.ixretec.squink.tv.ui.NightBloom

@Composable
internal fun LazyGridItemScope.DayGroupHeader(group: DayGroup) {
    // A group labelled "Today" with 12 photos reads "Today  ·  12", and an empty group shows 0.
    Text(
        group.label + "  ·  " + group.photos.size,
        modifier = Modifier.padding(top = 10.dp, bottom = 2.dp),
        style = NightBloom.Body.copy(
            color = NightBloom.TextMuted,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        ),
    )
}
