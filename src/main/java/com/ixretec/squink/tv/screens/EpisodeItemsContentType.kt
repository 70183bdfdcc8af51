/*
 * Returns the content type "episodeCard" for each index. The item at that index must be an
 * Episode, or the cast throws.
 */
package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.Episode

internal class EpisodeItemsContentType(private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val ep: Episode = items.get(index) as Episode
        return "episodeCard"
    }
}
