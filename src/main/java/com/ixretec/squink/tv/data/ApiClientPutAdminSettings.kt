package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Save admin settings (only the changed keys are sent). */
suspend fun ApiClient.putAdminSettings(changed: Map<String, String>) {
    withContext(Dispatchers.IO) {
        val json = JSONObject()
        // Values are sent as strings; an empty map still sends a PUT with an empty object.
        for ((k, v) in changed) json.put(k, v)
        request("PUT", "/api/admin/settings", json)
    }
}
