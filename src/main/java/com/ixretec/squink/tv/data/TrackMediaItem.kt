/*
 * Parses one track from a JSON object; only id is required, and the other keys may be absent.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

/**
 * A single track row parsed from a JSON object. Fields that may be absent are nullable.
 */
data class TrackMediaItem(
    val id: Long,
    val title: String,
    val artistId: Long?,
    val artistName: String?,
    val albumId: Long?,
    val albumName: String?,
    val trackNumber: Int?,
    val year: Int?,
    val durationSeconds: Double?,
    val hasCoverArt: Boolean,
    val favorite: Boolean,
) {
    companion object {
        /**
         * optInt returns 0 for a missing number and takeIf maps 0 to null, so {"id":7} gives
         * trackNumber and year null, title empty, and hasCoverArt and favorite false; a real track
         * number 0 also becomes null.
         */
        fun from(json: JSONObject) = TrackMediaItem(
            id = json.getLong("id"),
            title = json.optString("title"),
            artistId = json.optLongOrNull("artist_id"),
            artistName = json.optStringOrNull("artist_name"),
            albumId = json.optLongOrNull("album_id"),
            albumName = json.optStringOrNull("album_name"),
            trackNumber = json.optInt("track_number").takeIf { it != 0 },
            year = json.optInt("year").takeIf { it != 0 },
            durationSeconds = json.optDoubleOrNull("duration_seconds"),
            hasCoverArt = json.optBoolean("has_cover_art", false),
            favorite = json.optBoolean("favorite", false),
        )
    }
}
