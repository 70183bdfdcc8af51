/*
 * Builds an AlbumItem from server JSON, filling in defaults or alternate keys where fields are
 * missing. Each object in the tracks array is parsed with TrackItem.from, other elements are
 * skipped, and an absent array gives no tracks.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

data class AlbumItem(
    val id: String,
    val title: String,
    val year: Int?,
    val artist: String?,
    val coverPath: String?,
    val tracks: List<TrackItem>,
) {
    companion object {
        fun from(o: JSONObject): AlbumItem {
            val tracks = buildList {
                o.optJSONArray("tracks")?.let { arr ->
                    for (i in 0 until arr.length()) {
                        arr.optJSONObject(i)?.let { add(TrackItem.from(it)) }
                    }
                }
            }
            // The id is taken from any JSON type through toString, so numeric and string ids both
            // work, and year is null when missing or JSON null.
            return AlbumItem(
                id = o.opt("id")?.toString() ?: "",
                title = o.optStringOrNull("title") ?: "Album",
                year = if (o.has("year") && !o.isNull("year")) o.optInt("year") else null,
                artist = o.optStringOrNull("artist") ?: o.optStringOrNull("album_artist"),
                coverPath = o.optStringOrNull("cover_path") ?: o.optStringOrNull("poster_path"),
                tracks = tracks,
            )
        }
    }
}
