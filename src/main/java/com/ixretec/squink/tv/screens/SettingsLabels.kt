/*
 * Shared text composables for screens in this package: a section heading, a caption above a
 * setting, and a label/value row, each built from NightBloom styles with only the font size
 * changed and fixed padding.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.ui.NightBloom

// ── Section composables ─────────────────────────────────────────────────────

@Composable
internal fun SectionTitle(text: String) {
    Text(text, style = NightBloom.TitleMedium.copy(fontSize = 24.sp), modifier = Modifier.padding(bottom = 14.dp))
}

@Composable
internal fun SettingLabel(text: String) {
    Text(text, style = NightBloom.Caption.copy(fontSize = 13.sp), modifier = Modifier.padding(bottom = 8.dp))
}

@Composable
internal fun InfoRow(label: String, value: String) {
    // Top alignment keeps the label level with the first line of the value when the value wraps to
    // a second line.
    Row(Modifier.padding(vertical = 5.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The fixed 170dp width lines up the values of stacked rows in one column, whatever the
        // label length.
        Text(label, style = NightBloom.Caption.copy(fontSize = 13.sp), modifier = Modifier.width(170.dp))
        // The value is capped at two lines, and longer text ends in an ellipsis, so a row never
        // grows taller.
        Text(
            value,
            style = NightBloom.Body.copy(fontSize = 14.sp),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
