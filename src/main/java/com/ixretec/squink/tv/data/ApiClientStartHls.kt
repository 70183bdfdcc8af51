package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Start a server-side HLS session for [kind] [id] with the [audio] track and the [burnSubtitle]
 * subtitle, returning the session id and playlist URI.
 */
suspend fun ApiClient.startHls(
    kind: String,
    id: String,
    audio: Int,
    burnSubtitle: Int,
): HlsSession = withContext(Dispatchers.IO) {
    // audio and burn_subtitle travel as query parameters; no request body is passed.
    val path = "/api/stream/hls/$kind/$id?audio=$audio&burn_subtitle=$burnSubtitle"
    val obj = JSONObject(request("POST", path))
    HlsSession(
        sessionId = obj.opt("session_id")?.toString().orEmpty(),
        playlist = obj.optString("playlist", ""),
    )
}
