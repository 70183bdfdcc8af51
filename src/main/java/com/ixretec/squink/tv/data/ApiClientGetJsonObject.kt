/*
 * Runs a GET off the caller's thread and parses the response as a JSON object.
 */
package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ApiClient.getJsonObject(path: String): JSONObject =
        withContext(Dispatchers.IO) { JSONObject(request("GET", path)) }
