/*
 * Turns a server status JSON object into an AdminStatus, looking up each field under several
 * alternative keys and leaving it null when none is present. from resolves the encoder name first,
 * then falls back to it to guess GPU use when no explicit flag exists. Library counts come from
 * the first candidate object that holds any known count key, with the top-level object tried last.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

/**
 * Server status, tolerantly parsed from JSON. Every known field is optional.
 */
data class AdminStatus(
    val version: String?,
    val encoder: String?,
    val encoderIsGpu: Boolean?,
    /** Library counts: (key, count). Empty if absent. */
    val counts: List<Pair<String, Long>>,
    val dataDir: String?,
    val tmdbEnabled: Boolean?,
) {
    companion object {
        private val COUNT_KEYS = listOf("movies", "series", "episodes", "albums", "tracks")
        private val GPU_HINTS = listOf("nvenc", "qsv", "vaapi", "amf", "videotoolbox", "cuda", "gpu")

        fun from(o: JSONObject): AdminStatus {
            // Encoder may be a plain string under either key or an object carrying a name. The
            // object is read first, as optString would give its JSON text.
            val encoder = o.optJSONObject("encoder")?.optStringOrNull("name")
                ?: o.optStringOrNull("encoder")
                ?: o.optStringOrNull("active_encoder")
            // An explicit gpu or hwaccel flag takes priority; otherwise the encoder name is
            // matched case-insensitively against GPU_HINTS, so "h264_nvenc" gives true and
            // "libx264" gives false, and the result is null only when there is neither a flag nor
            // an encoder.
            val gpu: Boolean? = when {
                o.has("gpu") && !o.isNull("gpu") -> o.optBoolean("gpu")
                o.has("hwaccel") && !o.isNull("hwaccel") -> o.optBoolean("hwaccel")
                encoder != null -> GPU_HINTS.any { encoder.lowercase().contains(it) }
                else -> null
            }
            // Candidates are checked in list order, so a nested counts object wins over keys on
            // the top level; if none holds a COUNT_KEYS key, statsObj is null and counts stays
            // empty.
            val statsObj = listOf(
                o.optJSONObject("counts"),
                o.optJSONObject("library_counts"),
                o.optJSONObject("stats"),
                o,
            ).firstOrNull { it != null && COUNT_KEYS.any { k -> it.has(k) } }
            // Entries follow COUNT_KEYS order; missing or null keys are skipped, and a value that
            // cannot be read as a number is stored as 0.
            val counts = buildList {
                statsObj?.let { s ->
                    COUNT_KEYS.forEach { k ->
                        if (s.has(k) && !s.isNull(k)) add(k to s.optLong(k, 0))
                    }
                }
            }
            val tmdb: Boolean? = when {
                o.has("tmdb_enabled") && !o.isNull("tmdb_enabled") -> o.optBoolean("tmdb_enabled")
                // tmdb may be a bare boolean or an object with an enabled field, and an object
                // without that field yields false; any other type, such as a string, leaves tmdb
                // null.
                o.has("tmdb") && !o.isNull("tmdb") -> (o.opt("tmdb") as? Boolean)
                    ?: o.optJSONObject("tmdb")?.optBoolean("enabled")
                else -> null
            }
            return AdminStatus(
                version = o.optStringOrNull("version") ?: o.optStringOrNull("app_version"),
                encoder = encoder,
                encoderIsGpu = gpu,
                counts = counts,
                dataDir = o.optStringOrNull("data_dir")
                    ?: o.optStringOrNull("data_directory")
                    ?: o.optStringOrNull("dataDir"),
                tmdbEnabled = tmdb,
            )
        }
    }
}
