package com.ixretec.squink.tv.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.HlsSession
import com.ixretec.squink.tv.ui.CenteredMessage
import com.ixretec.squink.tv.ui.NightBloom
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** How often the position is saved on the server while playing. */
private const val PROGRESS_EVERY_MS = 5000L

/**
 * Full-screen player for a movie, episode or track. It plays the direct stream, or an HLS session
 * when the server asks for one, from [resumeAt] seconds. OK (or Play/Pause) pauses and resumes;
 * Back leaves. The position goes to the server every few seconds and on leaving, and the HLS
 * session is stopped on leaving.
 */
@Composable
fun PlayerScreen(kind: String, id: String, title: String, resumeAt: Double, onBack: () -> Unit) {
    var url by remember { mutableStateOf<String?>(null) }
    var session by remember { mutableStateOf<HlsSession?>(null) }
    var duration by remember { mutableDoubleStateOf(0.0) }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(kind, id) {
        try {
            val info = ApiClient.streamInfo(kind, id)
            duration = info.durationSeconds
            url = if (info.mode == "direct") {
                ApiClient.directStreamUrl(kind, id)
            } else {
                val s = ApiClient.startHls(kind, id)
                session = s
                ApiClient.hlsPlaylistUrl(s.playlist)
            }
        } catch (e: Exception) { error = "Couldn't play $title (${e.message?.take(80)})." }
    }

    BackHandler { onBack() }

    val u = url
    when {
        error != null -> CenteredMessage(error ?: "")
        u == null -> CenteredMessage("Loading…")
        else -> PlayerPlayback(kind, id, title, resumeAt, u, duration, session, onBack)
    }
}

@Composable
private fun PlayerPlayback(
    kind: String,
    id: String,
    title: String,
    resumeAt: Double,
    url: String,
    duration: Double,
    session: HlsSession?,
    onBack: () -> Unit,
) {
    val ctx = LocalContext.current
    val focus = remember { FocusRequester() }
    val player = remember(url) {
        ExoPlayer.Builder(ctx).build().apply {
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            seekTo((resumeAt * 1000).toLong())
            play()
        }
    }
    var position by remember { mutableDoubleStateOf(resumeAt) }
    var playing by remember { mutableStateOf(true) }
    var ended by remember { mutableStateOf(false) }

    // Reads the player's position; at the end of the item playback stops and it counts as watched.
    fun tick(): Double {
        val p = player.currentPosition / 1000.0
        if (duration > 0 && p >= duration && !ended) { ended = true; player.pause() }
        position = if (duration > 0) p.coerceAtMost(duration) else p
        playing = player.isPlaying
        return position
    }
    suspend fun report() = save(kind, id, tick(), duration, ended, null)

    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    LaunchedEffect(player) {
        var sinceReport = 0L
        while (true) {
            delay(500)
            tick()
            sinceReport += 500
            if (sinceReport >= PROGRESS_EVERY_MS || ended) {
                sinceReport = 0
                report()
                if (ended) break
            }
        }
    }
    // Back saves the last position and stops the HLS session before the screen goes, so the
    // screen Back returns to already sees the new position.
    val scope = rememberCoroutineScope()
    var leaving by remember { mutableStateOf(false) }
    BackHandler {
        if (!leaving) {
            leaving = true
            player.pause()
            scope.launch { save(kind, id, tick(), duration, ended, session); onBack() }
        }
    }
    // Left another way (the app closing): the same, on a scope that outlives the screen.
    DisposableEffect(player) {
        onDispose {
            val at = tick()
            player.release()
            if (!leaving) CoroutineScope(Dispatchers.IO).launch { save(kind, id, at, duration, ended, session) }
        }
    }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focus)
            .focusable()
            .onKeyEvent { e ->
                if (e.type != KeyEventType.KeyDown) return@onKeyEvent false
                when (e.key) {
                    Key.DirectionCenter, Key.Enter, Key.MediaPlayPause -> {
                        if (player.isPlaying) player.pause() else if (!ended) player.play()
                        tick()
                        true
                    }
                    else -> false
                }
            },
    ) {
        PlayerSurface(player)
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .padding(28.dp)
                .background(Color.Black.copy(alpha = 0.55f), RoundedCornerShape(8.dp))
                .padding(horizontal = 14.dp, vertical = 8.dp),
        ) {
            Text(title, style = NightBloom.Body.copy(fontSize = 16.sp, fontWeight = FontWeight.Bold))
            val state = if (ended) "ended" else if (playing) "playing" else "paused"
            Text(
                "${clock(position)} / ${clock(duration)}   ·   $state",
                style = NightBloom.Caption.copy(color = Color.White.copy(alpha = 0.85f), fontSize = 13.sp),
            )
        }
    }
}

/** Saves the position on the server, watched once the end is reached, then stops [session] if given. */
private suspend fun save(kind: String, id: String, at: Double, duration: Double, ended: Boolean, session: HlsSession?) {
    runCatching { ApiClient.putProgress(kind, id, at, duration, if (ended) true else null) }
    session?.let { runCatching { ApiClient.stopHls(it.sessionId) } }
}

/** Seconds as h:mm:ss, or m:ss under an hour. */
private fun clock(seconds: Double): String {
    val s = seconds.toLong().coerceAtLeast(0)
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}
