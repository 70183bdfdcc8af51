/*
 * Posts a skip-forward command to the jukebox on the IO dispatcher and returns the parsed JSON
 * reply.
 */
package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ApiClient.jukeboxNext(): JSONObject =
        withContext(Dispatchers.IO) { JSONObject(request("POST", "/api/jukebox/next")) }
