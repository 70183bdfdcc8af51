package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.ApiClient
import kotlinx.coroutines.CoroutineScope

@Suppress("UNCHECKED_CAST")
internal class AlbumDetailPlaylistAdd(
    private val playlistId: Long,
    private val pending: Pair<String, String>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    runCatching {
      // Only pending.first is read. A non-Long id adds nothing, and errors are dropped.
      ApiClient.playlistAdd(playlistId, listOfNotNull(pending.first.toLongOrNull()))
    }
  }
}
