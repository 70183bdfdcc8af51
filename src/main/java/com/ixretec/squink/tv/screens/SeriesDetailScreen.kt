/*
 * Shows one series by id: it loads the series and the continue-watching list, picks the lowest
 * season, fetches that season's episodes, and renders a header, season chips and an episode rail.
 * All page state lives in remembered vars inside SeriesDetailScreen. Two LaunchedEffects fill that
 * state, one keyed on seriesId for the series and one keyed on seriesId plus the selected season
 * for the episodes. A third effect moves focus once both loads have settled, aimed at the single
 * firstFocus requester that either the selected chip or the rail holds. Each episode card shows a
 * still fetched through ImageLoader, or a hue placeholder computed from the episode title.
 */
package com.ixretec.squink.tv.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.produceState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.isConfigured
import com.ixretec.squink.tv.data.ContinueItem
import com.ixretec.squink.tv.data.Episode
import com.ixretec.squink.tv.data.ImageLoader
import com.ixretec.squink.tv.data.SeriesItem
import com.ixretec.squink.tv.ui.AmbientHero
import com.ixretec.squink.tv.ui.CenteredMessage
import com.ixretec.squink.tv.ui.FocusCard
import com.ixretec.squink.tv.ui.HeroBackdropEffect
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.PosterImage
import com.ixretec.squink.tv.ui.requestFocusSafely

/**
 * Series page: hero (backdrop + poster + synopsis), season switcher row, and a
 * focusable episode rail for the selected season.
 */
@Composable
fun SeriesDetailScreen(
    seriesId: String,
    seriesTitle: String,
    onPlayEpisode: (mediaId: String, title: String, resume: Double?) -> Unit,
) {
    // Stays null until seriesDetail succeeds; while it is null the render path returns before
    // drawing anything.
    var detail by remember { mutableStateOf<SeriesItem?>(null) }
    // Null until the series loads, and the episode effect bails out while it is null, so no
    // episode request is made before the season list is known.
    var selectedSeason by remember { mutableStateOf<Int?>(null) }
    var episodes by remember { mutableStateOf<List<Episode>>(emptyList()) }
    var continueItems by remember { mutableStateOf<List<ContinueItem>>(emptyList()) }
    // Starts true so the first frame shows the loading message instead of an empty layout.
    var loading by remember { mutableStateOf(true) }
    var episodesLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Single initial-focus target, shared by the selected season chip and the
    // first episode. The only request is issued by the gated LaunchedEffect below.
    val firstFocus = remember { FocusRequester() }

    // One-shot guard so we only auto-focus the first episode once — after that,
    // focus is the user's and we must not move it.
    var initialFocusDone by remember { mutableStateOf(false) }

    // Show the series backdrop behind the page.
    HeroBackdropEffect(detail?.backdropPath)

    // Request initial focus once the series and the season's episodes have
    // finished loading. `episodes` keys the effect so it also fires when the list
    // lands; the guard is only closed once there is an episode to land on.
    LaunchedEffect(loading, episodesLoading, episodes) {
        // Runs only when neither load is in flight, so focus is never requested at a card or chip
        // that a pending load is about to replace.
        if (!loading && !episodesLoading && !initialFocusDone) {
            // The guard closes only once there are episodes. If the first season is empty, the
            // request below goes to the selected chip and the guard stays open. A later season
            // switch that returns episodes then fires this effect again and pulls focus to that
            // season's first episode.
            if (episodes.isNotEmpty()) {
                initialFocusDone = true
            }
            requestFocusSafely(firstFocus, 120L)
        }
    }

    // Runs again when seriesId changes, resetting loading and error so the previous series'
    // failure text does not linger.
    LaunchedEffect(seriesId) {
        loading = true
        error = null
        try {
            // A failure here jumps to the catch block, so detail, continueItems and selectedSeason
            // keep whatever values they had before.
            val series = ApiClient.seriesDetail(seriesId)
            detail = series
            // A failing continue-watching call is swallowed into an empty list, so the page still
            // loads and just shows no progress strips.
            continueItems = runCatching { ApiClient.continueWatching() }
                .getOrDefault(emptyList())
            // Picks the lowest season number, for example seasons [3, 1, 2] gives 1, and falls
            // back to 1 when the list is empty. Assigning it triggers the episode effect.
            selectedSeason = series.seasons.minOrNull() ?: 1
        } catch (e: Exception) {
            error = "Couldn't load series (${e.message?.take(80)})."
        } finally {
            // Sits in finally so the loading flag clears on both the success and failure paths.
            loading = false
        }
    }

    // Load the episode list whenever the series or the season selection changes.
    LaunchedEffect(seriesId, selectedSeason) {
        // Before the series has loaded the season is null, and the effect exits without touching
        // episodesLoading.
        val season = selectedSeason ?: return@LaunchedEffect
        episodesLoading = true
        // A failed fetch becomes an empty list, which the rail shows the same way as a season with
        // no episodes.
        episodes = try {
            ApiClient.episodes(seriesId, season)
        } catch (e: Exception) {
            emptyList()
        }
        episodesLoading = false
    }

    // Checked in this order, so an error is only shown once loading has finished.
    if (loading) { CenteredMessage("Loading…"); return }
    if (error != null) { CenteredMessage(error ?: ""); return }
    // Reached with a null detail only if loading ended without an error and without a series, in
    // which case nothing is drawn.
    val series = detail ?: return

    // Uses AmbientHero's accent when present, else the theme accent; it is passed on as the chip
    // and card glow colour.
    val accent = AmbientHero.accent ?: NightBloom.Accent
    // Rebuilt only when continueItems changes. Only entries whose mediaType is "episode" are kept,
    // keyed by mediaId, and for duplicate mediaIds associateBy keeps the last entry.
    val progressByMediaId = remember(continueItems) {
        continueItems.filter { it.mediaType == "episode" }.associateBy { it.mediaId }
    }

    // One column: the hero block carries its own 48dp side padding, then the
    // season chip strip, then a full-bleed episode rail whose rows carry the
    // padding as content padding.
    Column(Modifier.fillMaxSize().padding(top = 20.dp)) {
        // Hero block: fixed poster + stacked title / meta / synopsis.
        Row(modifier = Modifier.padding(horizontal = 48.dp), verticalAlignment = Alignment.Top) {
            // Fixed 110×165 dp box, so the poster keeps a 2:3 frame whatever image PosterImage
            // returns.
            Box(Modifier.size(width = 110.dp, height = 165.dp)) {
                PosterImage(series.posterPath, series.title, Modifier.fillMaxSize(), MediaKind.TV)
            }
            Spacer(Modifier.width(24.dp))
            // The weight gives the text column all width left after the poster and spacer, which
            // is what makes the one-line title ellipsize.
            Column(Modifier.weight(1f)) {
                Text(
                    series.title,
                    style = NightBloom.TitleLarge.copy(fontSize = 26.sp),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // For example, year 2019 with three seasons gives "2019  ·  3 seasons". A single
                // season with no year gives an empty string, and the meta line is skipped.
                val meta = listOfNotNull(
                    series.year?.toString(),
                    if (series.seasons.size > 1) "${series.seasons.size} seasons" else null,
                ).joinToString("  ·  ")
                if (meta.isNotEmpty()) {
                    Text(meta, style = NightBloom.Caption.copy(fontSize = 13.sp), modifier = Modifier.padding(top = 4.dp))
                }
                // Null and empty synopses both skip the Text, so no top padding is left behind.
                series.overview?.takeIf { it.isNotEmpty() }?.let {
                    Text(
                        it,
                        style = NightBloom.Body.copy(color = NightBloom.TextMuted, fontSize = 13.sp, lineHeight = 19.sp),
                        // Ellipsis only applies when the synopsis actually
                        // exceeds the clamp — short descriptions wrap to
                        // their full text without a dangling "…".
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(top = 10.dp),
                        maxLines = 4,
                    )
                }
            }
        }

        Spacer(Modifier.height(18.dp))

        // ---- Season chips ----
        if (series.seasons.size > 1) {
            // Chips are drawn only for multi-season series. With one season no chip exists, and
            // firstFocus can only be attached by the episode rail.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 48.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                itemsIndexed(
                    items = series.seasons,
                ) { _, season ->
                    SeasonChip(
                        season = season,
                        selected = season == selectedSeason,
                        accent = accent,
                        onClick = { selectedSeason = season },
                        // The active season holds the first-focus anchor while
                        // there is no episode to take it.
                        modifier = if (season == selectedSeason && episodes.isEmpty()) {
                            // Attached only while the selected season has no episodes. Once
                            // episodes arrive the chip drops the requester, so it is never
                            // attached to two nodes at once.
                            Modifier.focusRequester(firstFocus)
                        } else {
                            Modifier
                        },
                    )
                }
            }
            Spacer(Modifier.height(14.dp))
        }

        // ---- Episodes ----
        Text(
            "Season ${selectedSeason ?: 1}",
            style = NightBloom.RowHeader,
            modifier = Modifier.padding(horizontal = 48.dp),
        )
        Spacer(Modifier.height(12.dp))
        // Loading is checked first, so the rail is replaced by the loading text on every season
        // switch and reappears with the new list.
        when {
            episodesLoading -> Text(
                "Loading episodes…",
                style = NightBloom.Caption,
                modifier = Modifier.padding(horizontal = 48.dp),
            )
            episodes.isEmpty() -> Text(
                "No episodes in this season.",
                style = NightBloom.Caption,
                modifier = Modifier.padding(horizontal = 48.dp),
            )
            else -> LazyRow(
                contentPadding = PaddingValues(horizontal = 48.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // EpisodeItemsKey, EpisodeItemsContentType and EpisodeItemContent carry the card, its resume rule and the first-focus anchor.
                items(
                    count = episodes.size,
                    key = EpisodeItemsKey({ _, ep -> (ep as Episode).id }, episodes),
                    contentType = EpisodeItemsContentType(episodes),
                ) { index ->
                    EpisodeItemContent(episodes, progressByMediaId, accent, onPlayEpisode, series, firstFocus)(this, index)
                }
            }
        }
    }
}

// ---- composables --------------------------------------------------------

/** Focusable season chip drawn as a themed [FocusCard]; the selected season is
 *  tinted and bold. */
@Composable
internal fun SeasonChip(
    season: Int,
    selected: Boolean,
    accent: androidx.compose.ui.graphics.Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The passed accent drives only the glow. The selected tint below always uses
    // NightBloom.Accent.
    FocusCard(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(20.dp),
        glowColor = accent,
    ) {
        Box(
            Modifier
                .background(if (selected) NightBloom.Accent.copy(alpha = 0.24f) else Color.Transparent)
                .padding(horizontal = 18.dp, vertical = 8.dp),
        ) {
            Text(
                "Season $season",
                style = NightBloom.Body.copy(
                    color = if (selected) NightBloom.AccentHover else NightBloom.Text,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                ),
            )
        }
    }
}

/** Episode card — themed [FocusCard] with a landscape still. Badge / progress
 *  overlay the image; title and meta sit below. */
@Composable
internal fun EpisodeCard(
    episode: Episode,
    progress: Float?,
    accent: androidx.compose.ui.graphics.Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The column is as wide as the still (228 dp), so the title and meta below are clipped to the
    // card width.
    Column(Modifier.width(228.dp)) {
        // The caller's modifier goes on the focusable FocusCard rather than the outer Column, so a
        // focusRequester passed in attaches to the element that can take focus.
        FocusCard(
            onClick = onClick,
            modifier = modifier,
            borderColor = Color.Transparent,
            containerColor = NightBloom.SurfaceHigh,
            glowColor = accent,
        ) {
            Box(Modifier.size(width = 228.dp, height = 128.dp)) {
                // Episode still when it loads, else a hue placeholder.
                EpisodeStill(episode, Modifier.fillMaxSize())
                // Episode badge (e.g. "E5").
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(6.dp)
                        .background(Color.Black.copy(alpha = 0.65f), RoundedCornerShape(999.dp))
                        .padding(horizontal = 8.dp, vertical = 2.dp),
                ) {
                    Text(
                        "E${episode.episodeNumber}",
                        style = NightBloom.Caption.copy(
                            color = Color.White.copy(alpha = 0.95f),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                }
                // Watched-progress strip along the bottom.
                if (progress != null && progress > 0f) {
                    // The dark track is drawn first, then the fill on top. A null or zero progress
                    // draws neither.
                    Box(
                        Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth()
                            .height(3.dp)
                            .background(Color.Black.copy(alpha = 0.5f)),
                    )
                    // The fraction is clamped, so a value of 1.3 draws a full-width bar and never
                    // overflows the still.
                    Box(
                        Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth(progress.coerceIn(0f, 1f))
                            .height(3.dp)
                            .background(NightBloom.Mint),
                    )
                }
            }
        }
        Column(Modifier.padding(start = 2.dp, top = 8.dp, end = 2.dp)) {
            Text(
                episode.displayTitle,
                style = NightBloom.Body.copy(fontSize = 13.sp, fontWeight = FontWeight.Medium),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Truncates toward zero, for example 2700 seconds gives 45. Anything under a minute
            // gives 0, and the minutes part is then left out of the caption.
            val mins = (episode.durationSeconds / 60).toInt()
            Text(
                if (mins > 0) "Episode ${episode.episodeNumber}  ·  ${mins} min"
                else "Episode ${episode.episodeNumber}",
                style = NightBloom.Caption.copy(fontSize = 11.sp),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Loads an episode still with three visible states: neutral box while loading, image on success,
 * hue placeholder when there is nothing to show.
 */
@Composable
private fun EpisodeStill(episode: Episode, modifier: Modifier = Modifier) {
    val path = episode.posterPath
    // Keyed on the path and the API base URL, so changing either restarts the load.
    val state = produceState(StillLoad(null, false), path, ApiClient.baseUrl) {
        // With no path, or no configured API, the state goes straight to done without a bitmap,
        // and the placeholder appears with no network call.
        if (path.isNullOrEmpty() || !ApiClient.isConfigured()) {
            value = StillLoad(null, true)
            return@produceState
        }
        // produceState keeps its previous value when its keys change, so this reset shows the
        // neutral box instead of the prior episode's image while the new one loads.
        value = StillLoad(null, false)
        // If the load yields no bitmap, the state still ends up done, so the placeholder replaces
        // the neutral box.
        value = StillLoad(ImageLoader.load(ApiClient.artworkUrl(path), 460), true)
    }
    val bitmap = state.value.bitmap
    when {
        bitmap != null -> Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = episode.displayTitle,
            modifier = modifier,
            contentScale = ContentScale.Crop,
        )
        state.value.done -> EpisodeFallback(episode, modifier) // no still → hue placeholder
        else -> Box(modifier.background(NightBloom.SurfaceHigh)) // loading → neutral
    }
}

/** Per-episode hue placeholder (deterministic name hash). */
@Composable
private fun EpisodeFallback(
    episode: Episode,
    modifier: Modifier = Modifier,
) {
    // Hashes the display title so that the same title always maps to the same hue.
    val name = episode.displayTitle
    var hash = 0
    // Taking the modulo at every step keeps hash within 0..359 and avoids Int overflow. For
    // example, "AB" gives 65, then (65·31 + 66) % 360 = 281.
    for (c in name) hash = (hash * 31 + c.code) % 360
    val hue = hash.toFloat()
    // Wraps around the colour wheel, so hash 340 gives hue2 = 20.
    val hue2 = ((hash + 40) % 360).toFloat() // nearby hue — warm/cool split
    // The two rects are drawn in order, so the radial bloom blends over the linear wash.
    Box(
        modifier.drawBehind {
            // Diagonal poster wash first...
            drawRect(
                Brush.linearGradient(
                    colors = listOf(
                        Color.hsl(hue, saturation = 0.48f, lightness = 0.24f),
                        Color.hsl(hue2, saturation = 0.52f, lightness = 0.11f),
                    ),
                    start = Offset(size.width * 0.15f, 0f),
                    end = Offset(size.width * 0.85f, size.height),
                )
            )
            // ...then a faint bloom of the second hue from one corner, lifting
            // the flat field into something that reads as lit.
            drawRect(
                Brush.radialGradient(
                    colors = listOf(
                        Color.hsl(hue2, saturation = 0.55f, lightness = 0.30f)
                            .copy(alpha = 0.85f),
                        Color.Transparent,
                    ),
                    center = Offset(size.width * 0.85f, size.height * 0.05f),
                    radius = size.width * 1.2f,
                ),
            )
        },
        contentAlignment = Alignment.Center,
    ) {
        // The episode label is centred over the placeholder, drawn larger than the corner badge on
        // the card.
        Text(
            "E${episode.episodeNumber}",
            style = NightBloom.TitleMedium.copy(
                color = Color.White.copy(alpha = 0.90f),
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
            ),
        )
    }
}
