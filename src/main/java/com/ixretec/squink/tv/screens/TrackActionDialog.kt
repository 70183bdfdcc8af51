/*
 * Shows a fixed-width TV dialog for one track, offering play now, add to queue, or add to
 * playlist. Choosing add to playlist flips a remembered flag that swaps the button row for a
 * PlaylistPicker, which reports the chosen id through onAddToPlaylist. A focus requester and an
 * effect keyed on that flag move focus to the first action.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.Text
import com.ixretec.squink.tv.ui.AccentButton
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.QuietButton

@Composable
internal fun TrackActionDialog(
    title: String,
    onPlayNow: () -> Unit,
    onQueue: () -> Unit,
    onAddToPlaylist: (Long) -> Unit,
    onDismiss: () -> Unit,
) {
    // Only the Play now button attaches this requester, so requestFocus throws while the picker is
    // showing; the runCatching in the effect swallows that.
    val first = remember { FocusRequester() }
    // Nothing here resets this to false, so the picker stays until TrackActionDialog leaves
    // composition.
    var picking by remember { mutableStateOf(false) }

    // Back or outside taps reach onDismiss; the action callbacks do not close the dialog
    // themselves.
    Dialog(onDismissRequest = onDismiss) {
        // Re-focus the first action whenever the dialog switches between actions and the picker
        LaunchedEffect(picking) { runCatching { first.requestFocus() } }
        Column(
            modifier =
                Modifier
                    .width(470.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(NightBloom.SurfaceHigh)
                    .padding(26.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Long titles stop at two lines with an ellipsis, keeping the 470dp card compact.
            Text(title, style = NightBloom.TitleMedium.copy(fontSize = 18.sp), maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(18.dp))
            if (!picking) {
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    AccentButton("Play now", onPlayNow, modifier = Modifier.focusRequester(first))
                    QuietButton("Add to queue", onQueue)
                    QuietButton("Add to playlist", { picking = true })
                }
            } else {
                // The callback is passed through unchanged, so the Long the picker supplies
                // reaches the caller as is.
                PlaylistPicker(onAddToPlaylist)
            }
        }
    }
}
