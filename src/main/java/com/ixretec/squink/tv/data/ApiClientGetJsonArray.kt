/*
 * Runs a GET off the caller's thread and parses the response as a JSON array.
 */
package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal suspend fun ApiClient.getJsonArray(path: String): JSONArray =
        withContext(Dispatchers.IO) { JSONArray(request("GET", path)) }
