/*
 * Builds a series record from a JSON object, using defaults for missing fields instead of failing.
 * Each seasons entry yields exactly one number, so the list matches the array's length, and a
 * missing seasons array gives an empty list.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

data class SeriesItem(
    val id: String,
    val title: String,
    val year: Int?,
    val overview: String?,
    val posterPath: String?,
    val backdropPath: String?,
    val seasons: List<Int>,
) {
    companion object {
        fun from(o: JSONObject): SeriesItem {
            val seasons = mutableListOf<Int>()
            val raw = o.optJSONArray("seasons")
            if (raw != null) {
                (0 until raw.length()).forEach { i ->
                    val v = raw.opt(i)
                    // Objects use season_number, then season, then the 1-based position, and any
                    // other value takes that position, so [1, "x", {"season": 4}] becomes [1, 2,
                    // 4].
                    when (v) {
                        is Int -> seasons.add(v)
                        is Number -> seasons.add(v.toInt())
                        is JSONObject -> seasons.add(
                            v.optInt("season_number", v.optInt("season", i + 1))
                        )
                        else -> seasons.add(i + 1)
                    }
                }
            }
            // An absent id becomes an empty string; year stays null only when absent or JSON null,
            // so a non-numeric year reads as 0.
            return SeriesItem(
                id = o.opt("id")?.toString().orEmpty(),
                title = o.optStringOrNull("title") ?: "Untitled",
                year = if (o.has("year") && !o.isNull("year")) o.optInt("year") else null,
                overview = o.optStringOrNull("overview"),
                posterPath = o.optStringOrNull("poster_path"),
                backdropPath = o.optStringOrNull("backdrop_path"),
                seasons = seasons,
            )
        }
    }
}
