package com.ixretec.squink.tv.cast

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Text
import com.ixretec.squink.tv.R
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.ImageLoader
import com.ixretec.squink.tv.ui.NightBloom
import kotlin.math.max
import kotlin.math.min

/** Holds the cast surface; it finishes when the cast ends or on Back. */
class CastActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { CastScreen(onDone = ::finish) }
    }

    // Leaving by Back ends the cast like a disconnect, so the next cast opens the surface again.
    override fun onDestroy() {
        if (isFinishing) CastSession.end()
        super.onDestroy()
    }
}

/** The cast surface: a full-screen, remote-only image/video receiver. It is
 * pure mirror output — no library chrome. The host disconnecting (or Back)
 * ends the cast. */
@Composable
fun CastScreen(onDone: () -> Unit) {
    val active = CastSession.active

    // Host disconnected — leave the cast surface.
    LaunchedEffect(active) { if (!CastSession.active) onDone() }

    // A Back press exits like a disconnect.
    BackHandler { onDone() }

    val imageUrl = CastSession.imageUrl
    val isVideo = CastSession.isVideo

    // Load the image the host sent. Videos play instead; the ink strokes are
    // drawn over either from [CastSession.strokes].
    val bitmap by produceState<Bitmap?>(null, imageUrl, isVideo) {
        // Keyed on imageUrl and isVideo, so a new URL or a switch to video reloads; video leaves
        // the bitmap null.
        value = if (imageUrl == null || isVideo) null
        else ImageLoader.load("${ApiClient.baseUrl}$imageUrl?token=${ApiClient.token ?: ""}", 1920)
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        if (isVideo && imageUrl != null) {
            // Strokes come after the media in the Box, so they draw on top of it.
            CastVideo(imageUrl)
            // Strokes span the whole surface over the player, so their
            // placement is approximate where the player letterboxes.
            CastStrokes(imageWidth = null, imageHeight = null)
        } else if (bitmap != null) {
            // The delegated `bitmap` can't be smart-cast, so it is copied to a local; the branch
            // above guarantees it is non-null.
            val bmp = bitmap
            Image(
                bitmap = bmp!!.asImageBitmap(),
                contentDescription = "Cast image",
                contentScale = ContentScale.Fit,
                modifier = Modifier.fillMaxSize(),
            )
            // Draw strokes in the fitted rect the image occupies, using the
            // host's normalized coords × that rect.
            CastStrokes(imageWidth = bmp.width, imageHeight = bmp.height)
        } else {
            // Waiting for the host's first image (or it's still loading).
            Text(
                text = "Receiving cast…",
                style = NightBloom.Body.copy(fontSize = 16.sp),
                modifier = Modifier.align(Alignment.Center)
                    .background(NightBloom.Bg.copy(alpha = 0.75f), RoundedCornerShape(10.dp))
                    .padding(horizontal = 22.dp, vertical = 12.dp),
            )
        }
    }
}

/** Renders the shared ink strokes normalized → screen. When the image's
 * intrinsic size is known we ContentScale.Fit-map into the view rect (so the
 * ink tracks the fitted image); otherwise it spans the whole surface
 * (video / not-yet-loaded image). */
@Composable
private fun CastStrokes(imageWidth: Int?, imageHeight: Int?) {
    Canvas(Modifier.fillMaxSize()) {
        // Compute the fitted rect (image px -> screen px) for ContentScale.Fit.
        val drawnLeft: Float
        val drawnTop: Float
        val drawnW: Float
        val drawnH: Float
        // The positive-size check keeps a zero dimension out of the scale division; anything else
        // falls back to the full surface.
        if (imageWidth != null && imageHeight != null && imageWidth > 0 && imageHeight > 0) {
            // Example: a 1920×1080 surface and a 1000×1000 image give scale = min(1.92, 1.08) =
            // 1.08, so drawn size is 1080×1080 at left 420, top 0.
            val scale = min(size.width / imageWidth, size.height / imageHeight)
            drawnW = imageWidth * scale
            drawnH = imageHeight * scale
            drawnLeft = (size.width - drawnW) / 2f
            drawnTop = (size.height - drawnH) / 2f
        } else {
            drawnLeft = 0f
            drawnTop = 0f
            drawnW = size.width
            drawnH = size.height
        }

        // Host points are normalized to the drawn rect, so (0.5, 0.5) lands at its centre and (0,
        // 0) at its top-left corner.
        fun map(p: Offset): Offset = Offset(drawnLeft + p.x * drawnW, drawnTop + p.y * drawnH)

        for (s in CastSession.strokes) {
            if (s.points.isEmpty()) continue
            // Width is a fraction of the drawn width, e.g. 0.005 × 1080 = 5.4 px, floored at 2 px
            // so thin strokes stay visible.
            val strokePx = max(s.width * drawnW, 2f)
            // A path holding only a moveTo strokes nothing, so a one-point stroke is drawn as a
            // dot instead.
            if (s.points.size == 1) {
                drawCircle(
                    color = s.color.copy(alpha = 0.65f),
                    radius = strokePx / 2f,
                    center = map(s.points[0]),
                )
            } else {
                val path = Path().apply {
                    val p0 = map(s.points[0])
                    moveTo(p0.x, p0.y)
                    for (i in 1 until s.points.size) {
                        val o = map(s.points[i])
                        lineTo(o.x, o.y)
                    }
                }
                drawPath(
                    path = path,
                    color = s.color.copy(alpha = 0.65f),
                    style = Stroke(width = strokePx, cap = StrokeCap.Round, join = StrokeJoin.Round),
                )
            }
        }
    }
}

/** Render a cast video with no library controls (it's mirror output). */
@Composable
private fun CastVideo(videoUrl: String) {
    val context = LocalContext.current
    val url = "${ApiClient.baseUrl}$videoUrl?token=${ApiClient.token ?: ""}"
    // A new URL builds a new player; keying the DisposableEffect on it releases the old one.
    val player = remember(url) {
        ExoPlayer.Builder(context).build().apply {
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            playWhenReady = true
            // The single item loops until the player is released.
            repeatMode = Player.REPEAT_MODE_ONE
        }
    }
    DisposableEffect(player) { onDispose { player.release() } }

    // The update block reassigns the player each time, so the view follows a replaced player.
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { ctx ->
            (LayoutInflater.from(ctx).inflate(R.layout.player_view, null) as PlayerView).apply {
                useController = false
                resizeMode = androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        },
        update = { view -> view.player = player },
    )
}
