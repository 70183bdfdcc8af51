/*
 * Calls ApiClient.playlistQueue with the playlist's id and true, then runs onPlayQueue only if
 * that call completes without throwing.
 */
package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.PlaylistInfo
import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
internal class MusicScreenPlayQueue(
    private val info: PlaylistInfo,
    private val onPlayQueue: () -> Unit,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    runCatching {
          // On an exception, runCatching swallows it and onPlayQueue is skipped, so the caller
          // gets no error signal.
          ApiClient.playlistQueue(info.id, true)
        }
        .onSuccess { onPlayQueue() }
  }
}
