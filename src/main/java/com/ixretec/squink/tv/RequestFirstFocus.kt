/*
 * Suspends while handing the given focus requester to requestFocusSafely, always with the argument
 * 90L.
 */
package com.ixretec.squink.tv

import androidx.compose.ui.focus.FocusRequester
import com.ixretec.squink.tv.ui.requestFocusSafely

suspend fun requestFirstFocus(firstFocus: FocusRequester) {
	requestFocusSafely(firstFocus, 90L)
}
