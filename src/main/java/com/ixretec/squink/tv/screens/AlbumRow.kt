/*
 * Draws one focusable album entry for the TV screens, with FocusCard handling click and focus and
 * PosterImage drawing the cover. A focus flag kept per row drives both the animated cover size and
 * the larger artist font, so the highlighted row grows while the others stay compact.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.animation.core.animateDpAsState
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.AlbumItem
import com.ixretec.squink.tv.ui.FocusCard
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.PosterImage

// One album line: cover thumbnail (grows while focused), artist, then title · year.
@Composable
private fun AlbumRow(album: AlbumItem, modifier: Modifier, onClick: () -> Unit) {
    // Set only by the card's onFocusChanged callback and remembered per row, so it starts false
    // whenever the row enters composition.
    var focused by remember { mutableStateOf(false) }
    // Animates between 42dp and 96dp instead of jumping, so a focus change grows or shrinks the
    // cover smoothly.
    val thumb by animateDpAsState(if (focused) 96.dp else 42.dp, label = "albumThumb")
    // Card scaling is off and its background is transparent, so the thumbnail and font are the
    // only visible reaction to focus; the focus listener is added after the caller's modifier.
    FocusCard(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().then(modifier).onFocusChanged { focused = it.isFocused },
        containerColor = Color.Transparent,
        scale = 1f,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Clipping applies at every animated size, so the corners stay rounded while the cover
            // grows.
            Box(Modifier.size(thumb).clip(RoundedCornerShape(8.dp))) {
                PosterImage(album.coverPath, album.title, Modifier.fillMaxSize(), MediaKind.MUSIC)
            }
            Spacer(Modifier.width(14.dp))
            Column {
                Text(
                    album.artist ?: "Unknown artist",
                    style = NightBloom.Body.copy(
                        fontSize = if (focused) 15.sp else 14.sp,
                        fontWeight = FontWeight.SemiBold,
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Null parts are dropped before joining, so title "Blue" with year 1959 gives
                // "Blue  •  1959", and a missing year leaves just "Blue" with no separator.
                Text(
                    listOfNotNull(album.title, album.year?.toString()).joinToString("  \u2022  "),
                    style = NightBloom.Caption.copy(fontSize = 12.sp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
