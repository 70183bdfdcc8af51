package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Queue a playlist, optionally playing it now. Returns the resulting Jukebox state.
 */
suspend fun ApiClient.playlistQueue(playlistId: Long, playNow: Boolean): JukeboxState =
    withContext(Dispatchers.IO) {
        // play_now is always sent, true or false, and the reply parses as JukeboxState, not a
        // playlist.
        JukeboxState.from(JSONObject(request(
            "POST", "/api/playlists/$playlistId/queue",
            JSONObject().put("play_now", playNow),
        )))
    }
