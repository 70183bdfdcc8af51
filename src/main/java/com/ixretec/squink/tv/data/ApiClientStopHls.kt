package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Best-effort stop of an HLS session; failures are ignored. */
suspend fun ApiClient.stopHls(sessionId: String) {
    withContext(Dispatchers.IO) {
        try {
            // Any Exception, including an ApiException for an error status, is swallowed here.
            request("DELETE", "/api/stream/hls/$sessionId")
        } catch (e: Exception) {
        }
    }
}
