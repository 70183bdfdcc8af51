package com.ixretec.squink.tv.data

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState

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
