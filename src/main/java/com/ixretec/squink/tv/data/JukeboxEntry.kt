/*
 * Maps one live-queue JSON object to an immutable entry, so a partial object still yields an entry
 * instead of throwing.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

/** One entry in the live queue. */
data class JukeboxEntry(
    val entryId: Long,
    val trackId: String,
    val title: String,
    val artist: String?,
    val album: String?,
    val durationSeconds: Double,
    val coverPath: String?,
) {
    companion object {
        /**
         * A missing entry_id gives 0 and a missing duration gives 0.0. track_id is stringified, so
         * numeric and string ids both work, and an absent one becomes an empty string.
         */
        fun from(o: JSONObject) = JukeboxEntry(
            entryId = o.optLong("entry_id"),
            trackId = o.opt("track_id")?.toString().orEmpty(),
            title = o.optStringOrNull("title") ?: "Track",
            artist = o.optStringOrNull("artist"),
            album = o.optStringOrNull("album"),
            durationSeconds = o.optDouble("duration_seconds", 0.0),
            coverPath = o.optStringOrNull("cover_path"),
        )
    }
}
