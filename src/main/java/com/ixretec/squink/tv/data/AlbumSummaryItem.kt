/*
 * Parses an album summary from a JSON object; only id is required, and the other fields fall back
 * to null, empty, zero or false.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

/**
 * Album summary parsed from a JSON object.
 */
data class AlbumSummaryItem(
    val id: Long,
    val name: String,
    val year: Int?,
    val genre: String?,
    val artistId: Long?,
    val artistName: String?,
    val trackCount: Int,
    val coverArtId: Long?,
    val hasCoverArt: Boolean,
) {
    companion object {
        /**
         * getLong throws when id is missing; optInt yields 0 for an absent year, which takeIf maps
         * to null, so a year of 0 also reads as absent.
         */
        fun from(json: JSONObject) = AlbumSummaryItem(
            id = json.getLong("id"),
            name = json.optString("name"),
            year = json.optInt("year").takeIf { it != 0 },
            genre = json.optStringOrNull("genre"),
            artistId = json.optLongOrNull("artist_id"),
            artistName = json.optStringOrNull("artist_name"),
            trackCount = json.optInt("track_count"),
            coverArtId = json.optLongOrNull("cover_art_id"),
            hasCoverArt = json.optBoolean("has_cover_art", false),
        )
    }
}
