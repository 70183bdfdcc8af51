/*
 * Adds one track to the jukebox when run as a suspend action; any thrown failure is caught and
 * discarded.
 */
package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.ApiClient
import kotlinx.coroutines.CoroutineScope

internal class AlbumDetailJukeboxAdd(
    private val track: Pair<String, String>,
) : suspend (CoroutineScope) -> Unit {

  override suspend fun invoke(scope: CoroutineScope) {
    runCatching {
      // Only track.first is read, and a non-numeric id sends an empty list.
      ApiClient.jukeboxAdd(listOfNotNull(track.first.toLongOrNull()))
    }
  }
}
