package com.ixretec.squink.tv.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.delay

/** A remembered per-key [ListFocus]. */
@Composable
fun rememberListFocus(
    key: String,
    memory: MutableMap<String, String>,
    groupKey: String? = null,
): ListFocus = remember(key) { ListFocus(key, memory, groupKey) }

/**
 * Safely request focus on a requester that may not be attached yet: wait
 * [delayMs], register the request as pending with `ContentFocus`, and request
 * focus right away only when content may take focus. Failures are swallowed.
 */
suspend fun FocusRequester.requestFocusSafely(delayMs: Long = 60L) {
    // The wait gives a requester that was just composed time to attach before any focus request
    // reaches it.
    delay(delayMs)
    val requester = this
    // The pending callback reports whether its request succeeded, so a failed attempt can be told
    // apart from one that landed.
    ContentFocus.setPending { runCatching { requester.requestFocus() }.isSuccess }
    if (ContentFocus.contentMayTakeFocus) runCatching { requester.requestFocus() }
}
