/*
 * Click handler for a queue row that starts playQueueEntry for its entry in the given coroutine
 * scope.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.runtime.MutableState

import com.ixretec.squink.tv.data.JukeboxEntry
import com.ixretec.squink.tv.data.JukeboxState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Row click handler: plays the queue from this entry. */
internal class QueuePanelEntryClick(
    private val scope: CoroutineScope,
    private val onPlayQueue: () -> Unit,
    private val entry: JukeboxEntry,
    private val state: MutableState<JukeboxState?>,
) : () -> Unit {
    override fun invoke() {
        // launch returns at once, so the click doesn't wait for the server call.
        scope.launch { playQueueEntry(entry, state, onPlayQueue) }
    }
}
