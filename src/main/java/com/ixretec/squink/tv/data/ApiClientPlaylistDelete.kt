/*
 * Deletes one playlist by id with a DELETE request on the IO dispatcher.
 */
package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Delete a playlist. */
suspend fun ApiClient.playlistDelete(playlistId: Long) {
    withContext(Dispatchers.IO) { request("DELETE", "/api/playlists/$playlistId") }
}
