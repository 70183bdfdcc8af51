/*
 * Shows search state as a list screen: while a search runs with nothing to show it displays a
 * waiting message, with no results a no-match message, otherwise a lazy column of rows. Clicking a
 * row passes its item to onSelect. The two private helpers read and write a boolean MutableState.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.ixretec.squink.tv.data.JukeboxSearchItem
import com.ixretec.squink.tv.ui.CenteredMessage

private fun albumRowExpanded(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writing the state's value makes composables that read it recompose.
 */
private fun setAlbumRowExpanded(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
internal fun SearchResults(
    results: List<JukeboxSearchItem>,
    searching: Boolean,
    onSelect: (JukeboxSearchItem) -> Unit
) {
    // Checked before the plain empty case, so a running search with earlier results still shows
    // the list.
    if (searching && results.isEmpty()) {
        CenteredMessage("Searching…")
    } else if (results.isEmpty()) {
        CenteredMessage("No songs matched.")
    } else {
        LazyColumn(
            contentPadding = PaddingValues(top = 8.dp, bottom = 48.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // Rows are keyed by trackId so each keeps its identity when results change, and
            // LazyColumn requires these keys to be unique.
            val keySelector: (JukeboxSearchItem) -> Any = { it.trackId }
            // A single content type lets every row reuse the same kind of composition as the list
            // scrolls.
            val contentTypeSelector: (JukeboxSearchItem) -> Any = { "searchRow" }
            items(
                results,
                key = keySelector,
                contentType = contentTypeSelector
            ) { item ->
                SearchResultRow(item = item, onClick = { onSelect(item) })
            }
        }
    }
}
