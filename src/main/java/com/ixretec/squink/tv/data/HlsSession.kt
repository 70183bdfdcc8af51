package com.ixretec.squink.tv.data

/** An HLS session: the playlist and its session id. */
data class HlsSession(val sessionId: String, val playlist: String)
