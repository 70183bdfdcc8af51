package com.ixretec.squink.tv.screens

import androidx.compose.runtime.MutableState
import com.ixretec.squink.tv.data.ApiClient
import kotlinx.coroutines.delay

/**
 * Request a rescan of all libraries. On failure the status shows a short
 * error message for 3.5 s; the status is cleared once done either way.
 */
internal suspend fun runRescanAll(
    rescanMessage: MutableState<String?>,
) {
    try {
        ApiClient.rescanAll()
        // Keeps the current status shown for 3.5 s before the finally block clears it.
        delay(3500)
    } catch (e: Exception) {
        // Caps the message at 60 characters; a null message prints as "null".
        rescanMessage.value = "Rescan failed (${e.message?.take(60)})."
        delay(3500)
    } finally {
        rescanMessage.value = null
    }
}
