/*
 * Maps one playlist JSON object to a PlaylistInfo, using defaults where keys are missing or empty.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

/** A music playlist. */
data class PlaylistInfo(val id: Long, val name: String, val trackCount: Int, val coverPath: String?) {
    companion object {
        /**
         * A missing id or track_count gives 0, and a blank or "null" name becomes "Playlist".
         */
        fun from(o: JSONObject) = PlaylistInfo(
            id = o.optLong("id"),
            name = o.optStringOrNull("name") ?: "Playlist",
            trackCount = o.optInt("track_count", 0),
            coverPath = o.optStringOrNull("cover_path"),
        )
    }
}
