/*
 * Deletes one queue entry by id on the IO dispatcher and returns the JukeboxState built from the
 * reply.
 */
package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ApiClient.jukeboxRemove(entryId: Long): JukeboxState =
        withContext(Dispatchers.IO) {
            JukeboxState.from(JSONObject(request("DELETE", "/api/jukebox/$entryId")))
        }
