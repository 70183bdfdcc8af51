package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Kick off a rescan of every library. */
suspend fun ApiClient.rescanAll() {
    // This only starts the rescan; the response body is discarded.
    withContext(Dispatchers.IO) { request("POST", "/api/admin/rescan-all") }
}
