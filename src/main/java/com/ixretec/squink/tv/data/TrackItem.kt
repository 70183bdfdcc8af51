/*
 * Parses one track from JSON, defaulting the title to "Track" and the number and duration to zero.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

data class TrackItem(
    val id: String,
    val title: String,
    val trackNumber: Int,
    val durationSeconds: Double,
) {
    companion object {
        /**
         * An absent id yields an empty string, and a numeric id is turned into its text.
         */
        fun from(o: JSONObject): TrackItem = TrackItem(
            id = o.opt("id")?.toString().orEmpty(),
            title = o.optStringOrNull("title") ?: "Track",
            trackNumber = o.optInt("track_number", 0),
            durationSeconds = o.optDouble("duration_seconds", 0.0),
        )
    }
}
