package com.ixretec.squink.tv.data

import org.json.JSONObject

/**
 * JSON string → null helper. Collapses a missing key, JSON null, a blank
 * value and the literal "null" (any case) to a Kotlin null; otherwise
 * returns the trimmed string.
 */
fun JSONObject.optStringOrNull(key: String): String? {
    if (!has(key) || isNull(key)) return null
    // After the null check, optString still turns numbers and booleans into their text.
    val s = optString(key, "").trim()
    if (s.isEmpty() || s.equals("null", ignoreCase = true)) return null
    return s
}

/** JSON number → null helper: a missing key or JSON null gives null. */
fun JSONObject.optLongOrNull(key: String): Long? =
    if (!has(key) || isNull(key)) null else optLong(key)

fun JSONObject.optDoubleOrNull(key: String): Double? =
    if (!has(key) || isNull(key)) null else optDouble(key).takeIf { !it.isNaN() }
