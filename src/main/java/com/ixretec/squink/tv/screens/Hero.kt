/*
 * Draws a fixed 380 dp banner for one movie: a full-width image, a left-to-right scrim over it,
 * and a text column in the bottom-left corner that ends with two buttons. The resume position is
 * worked out once from resume. That one value picks the button label and is also passed to onPlay,
 * so the label and the actual start point always agree. The caller supplies the Play button's
 * FocusRequester, so it can move focus onto Play from outside.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.ContinueItem
import com.ixretec.squink.tv.data.MediaItem
import com.ixretec.squink.tv.ui.AccentButton
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.PosterImage
import com.ixretec.squink.tv.ui.QuietButton

/**
 * The featured movie across the top of Home: backdrop, title, year/runtime, overview, then
 * Play (Resume when [resume] holds a useful position) on [playFocus], and Details ([onOpen]).
 */
@Composable
internal fun Hero(
    featured: MediaItem,
    resume: ContinueItem?,
    playFocus: FocusRequester,
    onPlay: (String, String, String, Double) -> Unit,
    onOpen: () -> Unit,
) {
    // The resume rule of the Continue Watching row: a position past 95% plays from the start.
    val resumeAt = if (resume != null && resume.positionSeconds > 0.0 && resume.fraction < 0.95) resume.positionSeconds else 0.0
    // Children of the Box stack in order, so the image is drawn first, the gradient over it, and
    // the text column on top.
    Box(Modifier.fillMaxWidth().height(380.dp)) {
        // When backdropPath is null the poster path is used, so a movie with only a poster still
        // fills the banner.
        PosterImage(featured.backdropPath ?: featured.posterPath, featured.title, Modifier.fillMaxSize(), MediaKind.MOVIE, 1280)
        // The scrim is fully opaque Bg at the left edge, Bg at 35% alpha at 65% of the width, and
        // transparent at the right, so text on the left stays readable while the right shows the
        // image.
        Box(
            Modifier.fillMaxSize().background(
                Brush.horizontalGradient(0f to NightBloom.Bg, 0.65f to NightBloom.Bg.copy(alpha = 0.35f), 1f to Color.Transparent)
            )
        )
        // The 620 dp width cap makes long titles and overviews wrap or ellipsize instead of
        // running across the image.
        Column(Modifier.align(Alignment.BottomStart).padding(start = 48.dp, bottom = 28.dp).widthIn(max = 620.dp)) {
            Text(
                featured.title,
                style = NightBloom.Body.copy(fontSize = 34.sp, fontWeight = FontWeight.ExtraBold),
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            // Null parts are dropped: year 2010, runtime 148 and null genres give "2010 · 148
            // min". When all three are null the line is skipped.
            val meta = listOfNotNull(featured.year?.toString(), featured.runtimeMinutes?.let { "$it min" }, featured.genres)
            if (meta.isNotEmpty()) Text(meta.joinToString(" · "), style = NightBloom.Caption, modifier = Modifier.padding(top = 8.dp))
            // A null or empty overview adds no gap, because its top padding belongs to the Text.
            if (!featured.overview.isNullOrEmpty()) {
                Text(
                    featured.overview,
                    style = NightBloom.Body.copy(color = NightBloom.Text.copy(alpha = 0.75f), lineHeight = 21.sp),
                    maxLines = 3, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 12.dp),
                )
            }
            // This gap is fixed, whichever of the text lines above were shown.
            Spacer(Modifier.height(20.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // The kind is always "movie". When resumeAt is 0.0 the label is "Play" and
                // playback starts at 0.
                AccentButton(
                    text = if (resumeAt > 0.0) "Resume" else "Play",
                    onClick = { onPlay("movie", featured.id, featured.title, resumeAt) },
                    modifier = Modifier.focusRequester(playFocus),
                    icon = Icons.Filled.PlayArrow,
                )
                // Details has no focus requester of its own, so it is reached by moving from Play.
                QuietButton(text = "Details", onClick = onOpen)
            }
        }
    }
}
