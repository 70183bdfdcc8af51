/*
 * Shows a list of photos and videos full screen one at a time, driven by a single index that key
 * presses and a slideshow timer both move, wrapping at either end. Every key press bumps a counter
 * that restarts the caption timer, so the caption stays up for four seconds after the last key.
 * Photos load as bitmaps and cross-fade in. Each video gets its own ExoPlayer, built per URL,
 * released when it leaves composition and drawn through PlayerSurface. In screensaver mode any
 * key-down exits instead of navigating.
 */
package com.ixretec.squink.tv.screens

import android.graphics.Bitmap
import android.view.LayoutInflater
import androidx.activity.compose.BackHandler
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.common.MediaItem
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Text
import com.ixretec.squink.tv.R
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.ImageLoader
import com.ixretec.squink.tv.data.PhotoItem
import com.ixretec.squink.tv.ui.NightBloom
import kotlinx.coroutines.delay

/**
 * Full-screen photo / video viewer. Navigate by index within [photos].
 *
 * D-pad behaviour:
 *  - Right / Left → next / previous
 *  - Center / Enter / Play-Pause → pause / resume slideshow
 *  - Any key press shows the caption briefly
 *  - Back → exit
 */
@Composable
fun PhotoViewerScreen(
    photos: List<PhotoItem>,
    startIndex: Int,
    autoPlay: Boolean,
    slideshowSeconds: Int = 7,
    /** When true, screensaver mode: ANY key exits. */
    screensaver: Boolean = false,
    onExit: () -> Unit,
) {
    // An empty list exits at once, before any state exists; otherwise coerceIn(0, -1) below would
    // throw because its minimum exceeds its maximum.
    if (photos.isEmpty()) { onExit(); return }
    // The start is clamped once and remembered, e.g. startIndex 12 with 5 photos opens at index 4;
    // later changes to startIndex are ignored.
    var index by remember { mutableIntStateOf(startIndex.coerceIn(0, photos.lastIndex)) }
    var playing by remember { mutableStateOf(autoPlay) }
    val focus = remember { FocusRequester() }

    val keyPressCount = remember { mutableIntStateOf(0) }
    var showChrome by remember { mutableStateOf(true) }
    // Keyed on the counter, so each increment cancels the running delay and starts a fresh four
    // seconds; the first run shows the caption on opening.
    LaunchedEffect(keyPressCount.intValue) {
        showChrome = true
        delay(4000)
        showChrome = false
    }

    // Without focus the Box receives no key events; runCatching keeps a failed focus request from
    // crashing the screen.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }

    // Auto-advance slideshow; videos stay up for their own duration,
    // capped at 60 seconds.
    LaunchedEffect(playing, index) {
        if (!playing) return@LaunchedEffect
        val cur = photos[index]
        // A video with durationSeconds 95.5 is capped to 60000 ms; a video with no duration uses
        // slideshowSeconds, 7 giving 7000 ms.
        val durationMs = if (cur.isVideo)
            ((cur.durationSeconds ?: slideshowSeconds.toDouble()).coerceAtMost(60.0) * 1000).toLong()
        else
            slideshowSeconds * 1000L
        delay(durationMs)
        // Wraps to the first item after the last.
        index = (index + 1) % photos.size
    }

    BackHandler { onExit() }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focus)
            .focusable()
            .onKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Checked before the counter, so in screensaver mode a key-down only exits; key-up
                // events were already ignored above.
                if (screensaver) { onExit(); return@onKeyEvent true }
                // Counted for every key-down, including keys not handled below, so any key reveals
                // the caption.
                keyPressCount.intValue++
                when (e.key) {
                    Key.DirectionRight -> { index = (index + 1) % photos.size; true }
                    // Adding the size keeps the result non-negative: at index 0 of 5, (0 - 1 + 5)
                    // % 5 = 4.
                    Key.DirectionLeft  -> { index = (index - 1 + photos.size) % photos.size; true }
                    Key.DirectionCenter,
                    Key.Enter -> { playing = !playing; true }
                    // MediaPlay toggles like MediaPlayPause, so it can also pause.
                    Key.MediaPlayPause, Key.MediaPlay -> { playing = !playing; true }
                    else -> false
                }
            }
    ) {
        val item = photos[index]
        if (item.isVideo) {
            PhotoVideo(item)
        } else {
            FullPhoto(item)
        }
        if (showChrome) {
            Box(
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(28.dp)
                    .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(8.dp))
                    .padding(horizontal = 14.dp, vertical = 8.dp)
            ) {
                val sb = StringBuilder()
                sb.append(item.title)
                // Only the first 10 characters of takenAt are shown.
                item.takenAt?.let { sb.append("   ·   ").append(it.take(10)) }
                // Position is one-based, e.g. index 2 of 12 reads "3 / 12".
                sb.append("   ·   ").append(index + 1).append(" / ").append(photos.size)
                if (playing) sb.append("   ·   slideshow")
                Text(
                    sb.toString(),
                    style = NightBloom.Caption.copy(color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp)
                )
            }
        }
    }
}

@Composable
private fun FullPhoto(photo: PhotoItem) {
    // Stable producer keyed on the photo id so navigation swaps cleanly.
    val bmp by produceState<Bitmap?>(null, photo.id) {
        // A new photo id restarts the producer with null, so "Loading…" shows until the bitmap
        // arrives; photos load from displayPath while videos use filePath.
        value = ImageLoader.load(ApiClient.photoUrl(photo.displayPath), 1920)
    }
    Crossfade(bmp, animationSpec = tween(600), label = "photo") { b ->
        if (b != null) {
            Image(b.asImageBitmap(), contentDescription = photo.title, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
        } else {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Loading…", style = NightBloom.Caption)
            }
        }
    }
}

@Composable
private fun PhotoVideo(item: PhotoItem) {
    val ctx = LocalContext.current
    val url = ApiClient.photoUrl(item.filePath)
    // A new URL builds a new player; playback starts on its own with repeat off, while the
    // slideshow timer advances independently of the video ending.
    val player = remember(url) {
        ExoPlayer.Builder(ctx).build().apply {
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            playWhenReady = true
            repeatMode = Player.REPEAT_MODE_OFF
        }
    }
    // Keyed on the player, so the old one is released whenever a new one replaces it or the video
    // leaves composition.
    DisposableEffect(player) { onDispose { player.release() } }
    PlayerSurface(player)
}

/** The [player]'s picture, through `R.layout.player_view`, filling the space it is given. */
@Composable
internal fun PlayerSurface(player: ExoPlayer) {
    // The factory inflates the view once; update reassigns the player on recomposition, so a new
    // ExoPlayer attaches to the existing view.
    AndroidView(
        factory = { c ->
            (LayoutInflater.from(c).inflate(R.layout.player_view, null, false) as PlayerView).apply {
                // No on-screen controls, so all keys reach the outer Box's handler.
                useController = false
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        },
        update = { it.player = player },
        modifier = Modifier.fillMaxSize()
    )
}
