/*
 * Maps a library search-hit JSON object to a model with the same fields as a queue entry but no
 * entry_id.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

/** A library search hit (not a queue entry). */
data class JukeboxSearchItem(
    val trackId: String,
    val title: String,
    val artist: String?,
    val album: String?,
    val durationSeconds: Double,
    val coverPath: String?,
) {
    companion object {
        /**
         * Uses the same defaults as JukeboxEntry.from: an empty trackId, the title "Track" and a
         * duration of 0.0 when those keys are missing.
         */
        fun from(o: JSONObject) = JukeboxSearchItem(
            trackId = o.opt("track_id")?.toString().orEmpty(),
            title = o.optStringOrNull("title") ?: "Track",
            artist = o.optStringOrNull("artist"),
            album = o.optStringOrNull("album"),
            durationSeconds = o.optDouble("duration_seconds", 0.0),
            coverPath = o.optStringOrNull("cover_path"),
        )
    }
}
