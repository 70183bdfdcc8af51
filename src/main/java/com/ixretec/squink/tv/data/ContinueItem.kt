/*
 * Models one continue-watching entry read from a JSON object, holding playback position, duration,
 * progress, display text and artwork paths.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

/**
 * A percent of 42 gives a fraction of 0.42, and a percent of 0.42 stays 0.42, while exactly 1.0
 * counts as a whole rather than one percent.
 */
data class ContinueItem(
    val mediaType: String,     // defaults to "movie" when missing
    val mediaId: String,
    val positionSeconds: Double,
    val durationSeconds: Double,
    val percent: Double,
    val title: String,
    val subtitle: String?,
    val posterPath: String?,
    val backdropPath: String?,
) {
    /** Progress fraction; percent values above 1 are treated as 0..100. */
    val fraction: Double get() = if (percent <= 1.0) percent else percent / 100.0

    companion object {
        /**
         * Missing numbers become 0.0, and media_id is turned into text whatever its JSON type, so
         * numeric ids also work.
         */
        fun from(o: JSONObject): ContinueItem = ContinueItem(
            mediaType = o.optStringOrNull("media_type") ?: "movie",
            mediaId = o.opt("media_id")?.toString() ?: "",
            positionSeconds = o.optDouble("position_seconds", 0.0),
            durationSeconds = o.optDouble("duration_seconds", 0.0),
            percent = o.optDouble("percent", 0.0),
            title = o.optStringOrNull("title") ?: "",
            subtitle = o.optStringOrNull("subtitle"),
            posterPath = o.optStringOrNull("poster_path"),
            backdropPath = o.optStringOrNull("backdrop_path"),
        )
    }
}
