/*
 * Sends the play command for one queue entry on the IO dispatcher, then converts the JSON reply
 * into a JukeboxState.
 */
package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Play a specific queue entry by id. */
internal suspend fun ApiClient.jukeboxPlayEntry(entryId: Long): JukeboxState =
        withContext(Dispatchers.IO) {
            JukeboxState.from(JSONObject(request("POST", "/api/jukebox/play/$entryId")))
        }
