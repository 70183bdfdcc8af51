/*
 * Lays out one focusable list line inside a FocusCard that is passed transparent colours and a
 * scale of 1. The line holds fixed-size artwork, a text column that takes the leftover width, and
 * a caller-supplied trailing slot at the end. title is a lambda and is called twice: once for the
 * artwork and once for the text.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.ui.FocusCard
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.PosterImage

/** One list line: artwork, the title over its "•"-joined subtitle, and a trailing slot. */
@Composable
internal fun MediaListRow(
    artPath: String?,
    artKind: MediaKind,
    title: () -> String,
    subtitle: List<String>,
    trailing: @Composable () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    artW: Dp = 48.dp,
    artH: Dp = 48.dp,
) {
    FocusCard(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().then(modifier),
        borderColor = Color.Transparent,
        containerColor = Color.Transparent,
        scale = 1f,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Artwork is artW by artH (48 dp square by default), and the clip rounds the image's
            // corners to 8 dp.
            Box(Modifier.size(artW, artH).clip(RoundedCornerShape(8.dp))) {
                PosterImage(artPath, title(), Modifier.fillMaxSize(), artKind)
            }
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text all the width left after the artwork, the spacers and the
            // trailing slot. Long text therefore ellipsizes instead of pushing the trailing slot
            // off the row.
            Column(Modifier.weight(1f)) {
                Text(title(), style = NightBloom.Body.copy(fontWeight = FontWeight.SemiBold), maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (subtitle.isNotEmpty()) {
                    // For example, ["2019", "12 tracks"] gives "2019  •  12 tracks". An empty list
                    // shows no second line.
                    Text(subtitle.joinToString("  •  "), style = NightBloom.Caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            Spacer(Modifier.width(12.dp))
            // The trailing slot is measured at its own size after the weighted column.
            trailing()
        }
    }
}
