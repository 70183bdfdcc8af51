/*
 * Loads one movie's details and its continue-watching entry, then renders a poster, title,
 * metadata, synopsis and play actions. A LaunchedEffect keyed on the id fills the remembered
 * state. A second effect, keyed on loading, moves focus to the primary button once content is
 * shown. The resume position taken from the continue entry sets the primary button's label and
 * decides whether Start over appears. HeroBackdropEffect receives the backdrop path on every
 * composition, and that path is null until the movie arrives.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.ContinueItem
import com.ixretec.squink.tv.data.MediaItem
import com.ixretec.squink.tv.ui.AccentButton
import com.ixretec.squink.tv.ui.AmbientHero
import com.ixretec.squink.tv.ui.CenteredMessage
import com.ixretec.squink.tv.ui.HeroBackdropEffect
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.PosterImage
import com.ixretec.squink.tv.ui.QuietButton
import com.ixretec.squink.tv.ui.requestFocusSafely

/** Movie detail: poster + title + meta row + (collapsed) synopsis, with the
 *  ambient hero backdrop and Play/Start-over actions. */
@Composable
fun MovieDetailScreen(movieId: String, onPlay: (kind: String, id: String, title: String, resumeAt: Double) -> Unit) {
    // These state holders survive recomposition. loading starts true, so the first frame shows the
    // loading message before the load effect has run.
    var item by remember { mutableStateOf<MediaItem?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(true) }
    var resume by remember { mutableStateOf<ContinueItem?>(null) }
    // Attached to the Play/Resume button below. It is only asked for focus after the content
    // branch is composed.
    val playFocus = remember { FocusRequester() }
    HeroBackdropEffect(item?.backdropPath)

    // Runs each time loading changes, and asks for focus only when loading has finished with a
    // movie and no error, because in every other case the button is not composed.
    LaunchedEffect(loading) { if (!loading && error == null && item != null) requestFocusSafely(playFocus, 120L) }
    // Keyed on movieId, so a new id cancels the running load and starts another. loading is set
    // back to true, and the last movie and error are cleared, so the spinner shows until the new
    // result arrives.
    LaunchedEffect(movieId) {
        loading = true
        error = null
        item = null
        try {
            // If this throws, the continue-watching lookup is skipped and the catch block records
            // a shortened message.
            item = ApiClient.movieDetail(movieId)
            // A failing continue-watching lookup just means no resume point.
            resume = runCatching { ApiClient.continueWatching() }.getOrDefault(emptyList()).firstOrNull {
                // Only the first entry whose type is "movie" and whose id matches is kept. With no
                // match, resume becomes null.
                it.mediaType == "movie" && it.mediaId == movieId
            }
        } catch (e: Exception) { error = "Couldn't load movie (${e.message?.take(80)})." }
        finally { loading = false }
    }

    when {
        // loading is checked first, so a reload shows the loading message even while older state
        // is being replaced.
        loading -> CenteredMessage("Loading…")
        // The elvis only satisfies the type checker, since a delegated var cannot be smart-cast.
        // error is non-null in this branch.
        error != null -> CenteredMessage(error ?: "")
        else -> {
            // If item is still null here, the composable returns early and draws nothing.
            val m = item ?: return
            val r = resume
            // A resume point needs a positive position and less than 95% watched. For example,
            // positionSeconds 1800 with fraction 0.5 gives 1800, while fraction 0.97 gives 0.0, so
            // the movie starts fresh and the button reads Play.
            val resumeAt = if (r != null && r.positionSeconds > 0.0 && r.fraction < 0.95) r.positionSeconds else 0.0
            // Falls back to accent when the ambient hero has no accent.
            val accent = AmbientHero.accent ?: NightBloom.Accent
            // The whole row scrolls vertically inside 48 dp padding. The poster keeps a fixed
            // size, and the text column takes the remaining width through its weight.
            Row(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                    .padding(start = 48.dp, top = 48.dp, end = 48.dp, bottom = 48.dp),
            ) {
                // Fixed 220 by 330 dp frame; the poster fills it.
                Box(
                    modifier = Modifier.size(220.dp, 330.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    PosterImage(
                        posterPath = m.posterPath, title = m.title,
                        modifier = Modifier.fillMaxSize(), kind = MediaKind.MOVIE,
                    )
                }
                Spacer(Modifier.width(36.dp))
                Column(
                    modifier = Modifier.weight(1f),
                ) {
                    Text(
                        text = m.title,
                        style = NightBloom.Body.copy(
                            fontSize = 38.sp, fontWeight = FontWeight.ExtraBold,
                            letterSpacing = (-0.76).sp, lineHeight = 42.sp,
                        ),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // Meta row: year / runtime / quality chips / genres.
                    Row(
                        modifier = Modifier.padding(top = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        m.year?.let {
                            Text(
                                it.toString(),
                                style = NightBloom.Caption.copy(
                                    color = NightBloom.Text.copy(alpha = 0.75f), fontWeight = FontWeight.Medium,
                                ),
                            )
                        }
                        m.runtimeMinutes?.let {
                            Text("$it min", style = NightBloom.Caption.copy(fontWeight = FontWeight.Medium))
                        }
                        // A height of 2160 or more shows "4K". Anything lower shows the pixel
                        // count, so 1080 becomes "1080p".
                        m.heightPx?.let { MetaChip(if (it >= 2160) "4K" else "${it}p") }
                        if (m.hdr) MetaChip("HDR")
                        // Genres are shown as one ellipsized line and left out when null or empty.
                        if (!m.genres.isNullOrEmpty()) {
                            Text(
                                m.genres,
                                style = NightBloom.Caption.copy(fontWeight = FontWeight.Medium),
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                    // The synopsis is capped at eight lines and 640 dp wide, and it is left out
                    // entirely when absent or empty.
                    if (!m.overview.isNullOrEmpty()) {
                        Text(
                            text = m.overview,
                            style = NightBloom.Body.copy(
                                fontSize = 14.sp, color = NightBloom.Text.copy(alpha = 0.75f), lineHeight = 22.sp,
                            ),
                            maxLines = 8, overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.widthIn(max = 640.dp).padding(top = 16.dp),
                        )
                    }
                    Spacer(Modifier.height(26.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Carries the playFocus requester, so it is the button focused after
                        // loading. It passes the computed resumeAt, which is 0.0 when no resume
                        // point qualifies.
                        AccentButton(
                            text = if (resumeAt > 0.0) "Resume" else "Play",
                            onClick = { onPlay("movie", m.id, m.title, resumeAt) },
                            modifier = Modifier.focusRequester(playFocus),
                            icon = Icons.Filled.PlayArrow,
                            accentColor = accent,
                        )
                        // Only offered when there is a resume point. Otherwise the primary button
                        // already starts from the beginning.
                        if (resumeAt > 0.0) {
                            // Passes 0.0 explicitly, so playback ignores the saved position.
                            QuietButton(text = "Start over", onClick = { onPlay("movie", m.id, m.title, 0.0) }, accentColor = accent)
                        }
                    }
                }
            }
        }
    }
}

/** Small hairline-bordered quality chip. */
@Composable
private fun MetaChip(text: String) {
    // The border is applied before the padding, so the outline encloses the padded text rather
    // than sitting tight against it.
    Text(
        text,
        style = NightBloom.Caption.copy(fontSize = 11.5.sp, fontWeight = FontWeight.Medium, color = NightBloom.AccentHover),
        modifier = Modifier
            .border(1.dp, NightBloom.Accent.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
    )
}
