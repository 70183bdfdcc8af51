package com.ixretec.squink.tv.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Compose hook that loads an artwork path via the configured ApiClient and
 * returns a bitmap (null while pending, for an empty path, or when not configured).
 */
@Composable
fun rememberArtwork(posterPath: String?, targetWidth: Int = 480): State<Bitmap?> =
    produceState<Bitmap?>(initialValue = null, posterPath, targetWidth, ApiClient.baseUrl) {
        // Keying on ApiClient.baseUrl reloads when the server changes. The previous bitmap stays
        // until the new result arrives.
        value = if (posterPath.isNullOrEmpty() || !ApiClient.isConfigured) null
        else ImageLoader.load(ApiClient.artworkUrl(posterPath), targetWidth)
    }

/** Loads images over [ApiClient.http], decoded down towards a width and kept in memory. */
object ImageLoader {
    private val cache = android.util.LruCache<String, Bitmap>(120)

    /** The bitmap at [url], decoded no smaller than [width] where the source allows; null on any
     *  failure. */
    suspend fun load(url: String, width: Int): Bitmap? = withContext(Dispatchers.IO) {
        val key = "$url@$width"
        cache.get(key)?.let { return@withContext it }
        try {
            val req = Request.Builder().url(url).get().build()
            val bytes = ApiClient.http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext null
                resp.body?.bytes() ?: return@withContext null
            }
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
            var sample = 1
            while (bounds.outWidth / (sample * 2) >= width) sample *= 2
            val opts = BitmapFactory.Options().apply { inSampleSize = sample }
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)?.also { cache.put(key, it) }
        } catch (_: Exception) {
            null
        }
    }

    /** Warms the cache with the artwork of these keys at the width posters use. */
    suspend fun prefetch(paths: List<String?>) {
        for (path in paths) if (!path.isNullOrEmpty()) load(ApiClient.artworkUrl(path), 480)
    }
}
