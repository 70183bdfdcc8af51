package com.ixretec.squink.tv.data

import org.json.JSONObject

/**
 * A photo/video the user can browse on the TV.
 */
data class PhotoItem(
    val id: String,
    val title: String,
    val album: String?,
    val isVideo: Boolean,
    val takenAt: String?,
    val durationSeconds: Double?,
    /** Small thumbnail used in grids and filmstrips. */
    val thumbPath: String?,
    /** Copy for full-screen view. Falls back to the original file path
     *  when no display copy is given. */
    val displayPath: String,
    /** Original file path. */
    val filePath: String,
) {
    companion object {
        /**
         * The JSON keys end in "_url" although the properties say Path. displayPath prefers
         * display_url, then file_url, then "". filePath and displayPath are never null but may be
         * empty. Title defaults to "".
         */
        fun from(o: JSONObject): PhotoItem = PhotoItem(
            id = o.opt("id")?.toString() ?: "",
            title = o.optStringOrNull("title") ?: "",
            album = o.optStringOrNull("album"),
            isVideo = o.optBoolean("is_video", false),
            takenAt = o.optStringOrNull("taken_at"),
            durationSeconds = if (o.has("duration_seconds") && !o.isNull("duration_seconds"))
                o.optDouble("duration_seconds") else null,
            thumbPath = o.optStringOrNull("thumb_url"),
            displayPath = o.optStringOrNull("display_url")
                ?: o.optStringOrNull("file_url") ?: "",
            filePath = o.optStringOrNull("file_url") ?: "",
        )
    }
}
