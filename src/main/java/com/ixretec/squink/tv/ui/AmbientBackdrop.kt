package com.ixretec.squink.tv.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.util.Log
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.palette.graphics.Palette
import com.ixretec.squink.tv.R
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.isConfigured
import com.ixretec.squink.tv.data.MemCache
import okhttp3.Request
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private val FALLBACK_IMAGES = listOf(
    R.drawable.ambient_lake,
    R.drawable.ambient_swamp_1,
    R.drawable.ambient_swamp_2,
    R.drawable.ambient_swamp_3,
    R.drawable.ambient_swamp_4,
)

private const val ROTATE_MS = 25_000L
private const val TARGET_WIDTH = 1280
private const val BACKDROPS_CACHE_KEY = "appearance:backdrops"
private const val BACKDROPS_CACHE_MS = 5 * 60_000L

// Hero backdrops are decoded at a larger width than the rotating ambient images.
private const val HERO_WIDTH = 1920

/**
 * While in composition, makes [path] the backdrop shown by [AmbientBackdrop]
 * instead of the rotation. On leaving, clears the override (and its accent)
 * unless another path has replaced it in the meantime.
 */
@Composable
fun HeroBackdropEffect(path: String?) {
    DisposableEffect(path) {
        if (path != null) AmbientHero.overridePath = path
        onDispose {
            // Clears only if the override is still this path. A newer effect may already have set
            // another path before this dispose runs.
            if (path != null && AmbientHero.overridePath == path) {
                AmbientHero.overridePath = null
                AmbientHero.accent = null
            }
        }
    }
}

/**
 * Full-bleed backdrop that rotates through server artwork (or bundled fallback
 * images), desaturated. Shows the hero override's backdrop instead when one is
 * set. Renders nothing until the first image arrives; pauses while scrolling is
 * busy.
 */
@Composable
fun AmbientBackdrop(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    var bitmap by remember { mutableStateOf<ImageBitmap?>(null) }
    val baseUrl = ApiClient.baseUrl
    val token = ApiClient.token

    // Restarted when the server, the token or the hero override changes.
    val heroOverride = AmbientHero.overridePath
    LaunchedEffect(baseUrl, token, heroOverride) {
        // A hero override is set: show that backdrop instead of rotating and
        // extract its accent color.
        if (heroOverride != null) {
            val hero = withContext(Dispatchers.IO) {
                decodeUrl(ApiClient.artworkUrl(heroOverride), HERO_WIDTH)?.let { bmp ->
                    bmp to extractAccent(bmp)
                }
            }
            if (hero != null) {
                AmbientHero.accent = hero.second
                bitmap = hero.first.asImageBitmap()
                // Ends the effect, so the hero image stays until a key changes.
                return@LaunchedEffect
            }
            // Clears the accent so none is left over from an earlier hero.
            AmbientHero.accent = null
            // fall through to the normal rotation if this path wasn't decodable
        }

        var paths = fetchBackdropPaths()
        var i = 0
        // Decode off the main thread.
        var next = withContext(Dispatchers.IO) {
            if (paths.isNotEmpty()) decodeUrl(ApiClient.artworkUrl(paths[i % paths.size]), TARGET_WIDTH)
            else decodeResource(context, FALLBACK_IMAGES[i % FALLBACK_IMAGES.size], TARGET_WIDTH)
        }
        // Cancelled together with the LaunchedEffect when its keys change or the
        // composable leaves composition. While paths are empty, the server is
        // asked again every fourth rotation.
        while (true) {
            // While scrolling is busy, the pending image is held and i is not advanced. The busy
            // state is polled every 400 ms.
            if (!ScrollActivity.isBusy()) {
                // A null decode keeps the current image on screen, and the rotation still moves on
                // after the delay.
                next?.let { bitmap = it.asImageBitmap() }
                delay(ROTATE_MS)
                i++
                if (paths.isEmpty() && i % 4 == 0) paths = fetchBackdropPaths()
                next = withContext(Dispatchers.IO) {
                    if (paths.isNotEmpty()) decodeUrl(ApiClient.artworkUrl(paths[i % paths.size]), TARGET_WIDTH)
                    else decodeResource(context, FALLBACK_IMAGES[i % FALLBACK_IMAGES.size], TARGET_WIDTH)
                }
            } else {
                delay(400)
            }
        }
    }

    Crossfade(
        targetState = bitmap,
        modifier = modifier.fillMaxSize(),
        animationSpec = tween(1400),
        label = "ambient",
    ) { img ->
        if (img != null) {
            Image(
                bitmap = img,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Vibrant (else dominant) color of [bitmap], lightened towards white in up to six
 * steps until it is bright enough; null if none was found or extraction failed.
 */
private fun extractAccent(bitmap: Bitmap): Color? {
    return try {
        val palette = Palette.from(bitmap).maximumColorCount(16).generate()
        val argb = palette.getVibrantColor(palette.getDominantColor(0))
        // 0 means Palette found neither a vibrant nor a dominant swatch, since 0 is the fallback
        // passed in.
        if (argb == 0) return null
        var color = Color(argb)
        var steps = 0
        // The luminance check runs before steps++, so there are at most six blends, each moving
        // 25% toward white. After six, 0.75^6 ≈ 0.18 of the original distance to white remains.
        while (color.luminance() < 0.35f && steps++ < 6) {
            color = lerp(color, Color.White, 0.25f)
        }
        color
    } catch (_: Exception) {
        null
    }
}

/** Backdrop paths from the server (cached ~5 min); empty → caller uses local. */
private suspend fun fetchBackdropPaths(): List<String> {
    // Without a configured server and a token, the bundled images are used.
    if (!ApiClient.isConfigured() || ApiClient.token.isNullOrEmpty()) return emptyList()
    (MemCache.get<List<*>>(BACKDROPS_CACHE_KEY, BACKDROPS_CACHE_MS) as List<String>?)?.let { return it }
    val fetched = runCatching { ApiClient.backdropPaths() }.getOrDefault(emptyList())
    // Only non-empty lists are cached, so an empty or failed fetch is retried on the next call.
    if (fetched.isNotEmpty()) MemCache.put(BACKDROPS_CACHE_KEY, fetched)
    return fetched
}

/**
 * Picks the largest power of two that keeps the decoded width at or above the target. For example,
 * 3840 wide at target 1280 gives 2 (1920 wide), because 4 would give 960. An unknown width of -1
 * gives 1.
 */
private fun sampleSize(sourceWidth: Int, targetWidth: Int): Int {
    var s = 1
    while (sourceWidth / (s * 2) >= targetWidth) s *= 2
    return s
}

/** Redraws [src] slightly desaturated into a new RGB_565 bitmap and recycles [src]. */
private fun desaturate(src: Bitmap): Bitmap {
    return try {
        val out = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(out)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        paint.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0.85f) })
        canvas.drawBitmap(src, 0f, 0f, paint)
        // Src is recycled only after it has been drawn. If creating or drawing fails, src is
        // returned as is and not recycled.
        src.recycle()
        out
    } catch (_: Exception) {
        src
    }
}

internal fun decodeUrl(url: String, targetWidth: Int): Bitmap? {
    return try {
        val req = Request.Builder().url(url).get().build()
        ApiClient.http.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) {
                Log.w(TAG, "backdrop HTTP ${resp.code}: $url")
                return null
            }
            val bytes = resp.body?.bytes() ?: return null
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // A bounds-only pass allocates no pixels and only fills outWidth. On bytes that can't
            // be decoded, outWidth stays -1 and the next decode returns null.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            val opts = BitmapFactory.Options().apply {
                inSampleSize = sampleSize(bounds.outWidth, targetWidth)
                inPreferredConfig = Bitmap.Config.RGB_565
            }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)?.let { desaturate(it) }
                .also { if (it == null) Log.w(TAG, "backdrop decode failed (${bytes.size} bytes): $url") }
        }
    } catch (e: Exception) {
        Log.w(TAG, "backdrop load error: $url — ${e.message}")
        null
    }
}

private fun decodeResource(context: Context, resId: Int, targetWidth: Int): Bitmap? {
    return try {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // The resource is opened twice because the bounds pass consumes the first stream.
        context.resources.openRawResource(resId).use { BitmapFactory.decodeStream(it, null, bounds) }
        val opts = BitmapFactory.Options().apply {
            inSampleSize = sampleSize(bounds.outWidth, targetWidth)
            inPreferredConfig = Bitmap.Config.RGB_565
        }
        context.resources.openRawResource(resId).use { BitmapFactory.decodeStream(it, null, opts) }?.let { desaturate(it) }
    } catch (_: Exception) {
        null
    }
}

private const val TAG = "SquinkAmbient"
