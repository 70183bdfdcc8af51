/*
 * Posts tracks, an album or both to a playlist's tracks endpoint off the caller's thread,
 * discarding the response body.
 */
package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/** Append tracks or an album to a playlist. */
suspend fun ApiClient.playlistAdd(trackIds: List<Long> = emptyList(), albumId: Long? = null, playlistId: Long) {
    withContext(Dispatchers.IO) {
        // Each key is added only when given, so with no tracks and no album the body is an empty
        // object.
        val body = JSONObject().apply {
            if (trackIds.isNotEmpty()) put("track_ids", JSONArray(trackIds))
            if (albumId != null) put("album_id", albumId)
        }
        request("POST", "/api/playlists/$playlistId/tracks", body)
        Unit
    }
}
