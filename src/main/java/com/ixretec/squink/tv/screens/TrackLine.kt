/*
 * Lays out one album track as a full-width row on a FocusCard. The card gets transparent border
 * and container colours and a scale of 1f, and inside it are the number, title and optional
 * duration.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.ui.FocusCard
import com.ixretec.squink.tv.ui.NightBloom

/** One track of an album: number, title and its m:ss length (when known) on a transparent card. */
@Composable
internal fun TrackLine(number: Int, title: String, duration: String?, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The caller's modifier is chained after fillMaxWidth, so the caller's modifiers are applied
    // on top of full width.
    FocusCard(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().then(modifier),
        borderColor = Color.Transparent,
        containerColor = Color.Transparent,
        scale = 1f,
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The fixed 26dp number column starts every title at the same x across rows.
            Text("$number", style = NightBloom.Caption.copy(fontSize = 13.sp), modifier = Modifier.width(26.dp))
            // weight(1f) measures the title after the unweighted number and duration. The single
            // ellipsised line never pushes the duration off the row.
            Text(
                title,
                style = NightBloom.TitleMedium.copy(fontSize = 15.sp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // With a null duration nothing is drawn, and the title takes the remaining width.
            duration?.let { Text(it, style = NightBloom.Caption.copy(fontSize = 13.sp)) }
        }
    }
}
