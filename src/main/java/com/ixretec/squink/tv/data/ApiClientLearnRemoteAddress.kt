package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Ask the server for the address a remote device should use to reach the API.
 * null if unavailable or if the request fails.
 */
internal suspend fun ApiClient.learnRemoteAddress(): String? = withContext(Dispatchers.IO) {
    // Any failure, including network errors or malformed JSON, becomes null instead of
    // propagating.
    try {
        val json = JSONObject(request("GET", "/api/remote-address"))
        // A host is returned only when "available" is true.
        if (json.optBoolean("available")) json.optStringOrNull("host") else null
    } catch (e: Throwable) {
        null
    }
}
