/*
 * Requests focus on the given requester through requestFocusSafely with 90L when run as a suspend
 * action; the passed scope is not used.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.ui.focus.FocusRequester

import com.ixretec.squink.tv.ui.requestFocusSafely
import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
internal class MusicScreenFocusFirst(
    private val firstFocus: FocusRequester,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    firstFocus.requestFocusSafely(90L)
  }
}
