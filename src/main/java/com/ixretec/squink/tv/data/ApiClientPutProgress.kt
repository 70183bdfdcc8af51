/*
 * Sends the playback position and duration for one media item as a JSON PUT, run on the IO
 * dispatcher.
 */
package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Save playback progress. Position/duration are seconds; [watched] is only sent when not null.
 */
suspend fun ApiClient.putProgress(
    mediaType: String,
    mediaId: String,
    positionSeconds: Double,
    durationSeconds: Double,
    watched: Boolean? = null,
) {
    withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("media_type", mediaType)
            .put("media_id", idValue(mediaId))
            .put("position_seconds", positionSeconds)
            .put("duration_seconds", durationSeconds)
        // A null value adds no key at all, so the body never carries a JSON null or an implied
        // false.
        if (watched != null) body.put("watched", watched)
        request("PUT", "/api/progress", body)
    }
}
