package com.ixretec.squink.tv.data

import org.json.JSONObject

/** An HLS session: the playlist and its session id. */
data class HlsSession(val sessionId: String, val playlist: String) {
    companion object {
        fun from(obj: JSONObject) = HlsSession(
            sessionId = obj.opt("session_id")?.toString().orEmpty(),
            playlist = obj.optString("playlist", ""),
        )
    }
}
