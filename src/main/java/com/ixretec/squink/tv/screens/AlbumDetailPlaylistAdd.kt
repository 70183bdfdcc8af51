package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.ApiClient
import kotlinx.coroutines.CoroutineScope

internal class AlbumDetailPlaylistAdd(
    private val playlistId: Long,
    private val track: Pair<String, String>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    runCatching {
      // Only track.first is read. A non-Long id adds nothing, and errors are dropped.
      ApiClient.playlistAdd(playlistId, listOfNotNull(track.first.toLongOrNull()))
    }
  }
}
