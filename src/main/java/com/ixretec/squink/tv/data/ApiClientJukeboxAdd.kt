/*
 * Asks the jukebox to add tracks or an album, optionally starting playback at once, and returns
 * the server's JSON reply.
 */
package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

internal suspend fun ApiClient.jukeboxAdd(
        playNow: Boolean,
        trackIds: List<Long> = emptyList(),
        albumId: Long? = null,
    ): JSONObject = withContext(Dispatchers.IO) {
        // play_now is always sent; with trackIds [3, 5] and no album, the body holds play_now plus
        // track_ids [3, 5].
        val body =
            JSONObject().apply {
                put("play_now", playNow)
                if (trackIds.isNotEmpty()) put("track_ids", JSONArray(trackIds))
                if (albumId != null) put("album_id", albumId)
            }
        JSONObject(request("POST", "/api/jukebox/add", body))
    }
