/*
 * Maps a library's JSON object to a model, using defaults for missing keys.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

data class LibraryInfo(
    val id: String,
    val name: String,
    val kind: String,
    val path: String,
) {
    companion object {
        /**
         * kind reads "kind", then "type", then falls back to an empty string. id is stringified
         * from any JSON value.
         */
        fun from(o: JSONObject) = LibraryInfo(
            id = o.opt("id")?.toString().orEmpty(),
            name = o.optStringOrNull("name") ?: "Library",
            kind = o.optStringOrNull("kind") ?: o.optStringOrNull("type").orEmpty(),
            path = o.optStringOrNull("path").orEmpty(),
        )
    }
}
