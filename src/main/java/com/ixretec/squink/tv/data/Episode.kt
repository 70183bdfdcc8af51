/*
 * Models one episode of a season read from a JSON object, with a display title that falls back to
 * its episode number.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

data class Episode(
    val id: String,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val title: String?,
    val overview: String?,
    val durationSeconds: Double,
    val posterPath: String?,  // episode still, when present
) {
    /** The title, or "Episode N" when there is none. */
    val displayTitle: String get() = title ?: "Episode $episodeNumber"

    companion object {
        /**
         * A missing season_number defaults to 1 and a missing episode_number to 0, so an untitled
         * episode without a number shows as "Episode 0". poster_path is used before still_path.
         */
        fun from(o: JSONObject): Episode = Episode(
            id = o.opt("id")?.toString() ?: "",
            seasonNumber = o.optInt("season_number", 1),
            episodeNumber = o.optInt("episode_number", 0),
            title = o.optStringOrNull("title"),
            overview = o.optStringOrNull("overview"),
            durationSeconds = o.optDouble("duration_seconds", 0.0),
            posterPath = o.optStringOrNull("poster_path") ?: o.optStringOrNull("still_path"),
        )
    }
}
