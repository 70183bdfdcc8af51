/*
 * Renders one episode row of a lazy list. It looks up the episode's saved progress, picks a resume
 * position and builds an EpisodeCard whose click sends onPlayEpisode the episode id, a label and
 * the start time.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import com.ixretec.squink.tv.data.ContinueItem
import com.ixretec.squink.tv.data.Episode
import com.ixretec.squink.tv.data.SeriesItem

internal class EpisodeItemContent(
    private val items: List<Any?>,
    private val resumeByEpisode: Map<String, ContinueItem>,
    private val accent: Color,
    private val onPlayEpisode: (String, String, Double) -> Unit,
    private val show: SeriesItem,
    private val firstFocus: FocusRequester
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Every entry of items must be an Episode, or this cast throws.
        val ep: Episode = items.get(i) as Episode
        val resume: ContinueItem? = resumeByEpisode.get(ep.id)
        // Resumes only with a saved position above zero and under 95% watched. For example,
        // fraction 0.4 at 900 s gives 900.0, and fraction 0.97 at 2500 s gives 0.0, so playback
        // restarts.
        val resumeAt: Double = if (resume != null && resume.positionSeconds > 0.0
        && resume.fraction < 0.95
    ) resume.positionSeconds else 0.0
        // The progress bar still shows the saved fraction when resumeAt is 0. The label reads like
        // "Show — S2E5 Title". Only index 0 gets firstFocus.
        EpisodeCard(
            episode = ep,
            progress = resume?.let { it.fraction.toFloat() },
            accent = accent,
            onClick = {
            onPlayEpisode(
                ep.id,
                (((((((show.title + " — S") + ep.seasonNumber) + "E") + ep.episodeNumber) + " ") + ep.displayTitle)),
                resumeAt
            )
        },
            modifier = if (i == 0) Modifier.focusRequester(firstFocus) else Modifier
        )
    }
}
