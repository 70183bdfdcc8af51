/*
 * Creates a playlist by POSTing its name on the IO dispatcher.
 */
package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Create a playlist. */
suspend fun ApiClient.playlistCreate(name: String): PlaylistInfo = withContext(Dispatchers.IO) {
    // Throws JSONException if the reply is not a JSON object.
    PlaylistInfo.from(JSONObject(request("POST", "/api/playlists", JSONObject().put("name", name))))
}
