/*
 * Parses stream details (playback mode, duration, audio tracks and subtitle tracks), building each
 * track with TrackInfo.from.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

data class StreamInfo(
    val mode: String,
    val durationSeconds: Double,
    val audioTracks: List<TrackInfo>,
    val subtitleTracks: List<TrackInfo>,
) {
    companion object {
        /**
         * Absent fields fall back to mode "direct" and a zero duration.
         */
        fun from(o: JSONObject): StreamInfo = StreamInfo(
            mode = o.optString("mode", "direct"),
            durationSeconds = o.optDouble("duration_seconds", 0.0),
            audioTracks = fromTracks(o, "audio_tracks"),
            subtitleTracks = fromTracks(o, "subtitle_tracks"),
        )

        /**
         * A missing array gives an empty list, and entries that are not JSON objects are skipped,
         * so the result may be shorter than the array.
         */
        private fun fromTracks(obj: JSONObject, key: String): List<TrackInfo> {
            val arr = obj.optJSONArray(key) ?: return emptyList()
            val out = mutableListOf<TrackInfo>()
            for (i in 0 until arr.length()) {
                arr.optJSONObject(i)?.let { out.add(TrackInfo.from(it)) }
            }
            return out
        }
    }
}
