package com.ixretec.squink.tv.data

import org.json.JSONObject

/**
 * A movie the user can browse on the TV.
 *
 * Field names follow the JSON keys read in [from]; `optStringOrNull`
 * normalises JSON `null`, blank values and the literal "null" to Kotlin null.
 */
data class MediaItem(
    val id: String,
    val title: String,
    val year: Int?,
    val overview: String?,
    val runtimeMinutes: Int?,
    val rating: Double?,
    val durationSeconds: Double,
    /** Poster art path. */
    val posterPath: String?,
    /** Full-bleed hero art; optional. */
    val backdropPath: String?,
    /** Source vertical resolution in pixels. Null when missing or not positive. */
    val heightPx: Int?,
    /** True when the source carries HDR. */
    val hdr: Boolean,
    /** Genre text; null when unknown. */
    val genres: String?,
) {
    companion object {
        /**
         * has/isNull guards keep a missing or null year or runtime as null instead of the 0 optInt
         * returns. optDouble yields NaN for unparseable ratings, which becomes null. A height of 0
         * or less becomes null. A missing id becomes "" and a missing duration 0.0.
         */
        fun from(o: JSONObject): MediaItem = MediaItem(
            id = o.opt("id")?.toString() ?: "",
            title = o.optStringOrNull("title") ?: "Untitled",
            year = if (o.has("year") && !o.isNull("year")) o.optInt("year") else null,
            overview = o.optStringOrNull("overview"),
            runtimeMinutes = if (o.has("runtime_minutes") && !o.isNull("runtime_minutes"))
                o.optInt("runtime_minutes") else null,
            rating = if (o.has("rating") && !o.isNull("rating")) o.optDouble("rating").takeIf { !it.isNaN() } else null,
            durationSeconds = o.optDouble("duration_seconds", 0.0),
            posterPath = o.optStringOrNull("poster_path"),
            backdropPath = o.optStringOrNull("backdrop_path"),
            heightPx = if (o.has("height") && !o.isNull("height")) o.optInt("height").takeIf { it > 0 } else null,
            hdr = o.optBoolean("hdr", false),
            genres = o.optStringOrNull("genres"),
        )
    }
}
