/*
 * Adds one track to the jukebox with playNow set, then calls onPlayJukebox only when that call
 * returns without throwing.
 */
package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.ApiClient
import kotlinx.coroutines.CoroutineScope

internal class AlbumDetailJukeboxAddAndPlay(
    private val track: Pair<String, String>,
    private val onPlayJukebox: () -> Unit,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    runCatching {
          // A non-numeric track.first sends an empty id list, and the callback still fires if the
          // call returns normally.
          ApiClient.jukeboxAdd(listOfNotNull(track.first.toLongOrNull()), playNow = true)
        }
        .onSuccess { onPlayJukebox() }
  }
}
