package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Start a scan of one library. */
suspend fun ApiClient.scanLibrary(id: String) {
    // This returns once the request completes; the response body is discarded.
    withContext(Dispatchers.IO) { request("POST", "/api/libraries/$id/scan") }
}
