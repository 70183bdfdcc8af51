package com.ixretec.squink.tv.ui

import androidx.compose.ui.focus.FocusRequester

/** [requester]'s [FocusRequester.requestFocusSafely], for callers that pass the requester. */
suspend fun requestFocusSafely(requester: FocusRequester, delayMs: Long = 60L) =
    requester.requestFocusSafely(delayMs)

/** Sets (or clears) the callback that [ContentFocus.enterContent] runs. */
fun ContentFocus.setPending(callback: (() -> Boolean)?) {
    pending = callback
}
