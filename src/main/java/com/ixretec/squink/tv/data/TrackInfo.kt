/*
 * Maps one JSON track description to a TrackInfo, treating absent fields as null or defaults.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

data class TrackInfo(
    val relIndex: Int,
    val lang: String?,
    val codec: String?,
    val channels: Int?,
    val title: String?,
    val text: Boolean,
) {
    companion object {
        /**
         * Language is read from lang, falling back to language; channels stays null when absent or
         * JSON null, while rel_index defaults to 0 and text to false.
         */
        fun from(o: JSONObject): TrackInfo = TrackInfo(
            relIndex = o.optInt("rel_index", 0),
            lang = o.optStringOrNull("lang") ?: o.optStringOrNull("language"),
            codec = o.optStringOrNull("codec"),
            channels = if (o.has("channels") && !o.isNull("channels")) o.optInt("channels") else null,
            title = o.optStringOrNull("title"),
            text = o.optBoolean("text", false),
        )
    }
}
