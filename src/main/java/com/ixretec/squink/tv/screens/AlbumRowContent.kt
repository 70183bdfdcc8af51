/*
 * Renders a "Recently Added Albums" section: a header above a horizontally scrolling row of album
 * cards. It is called with a LazyItemScope, so it is meant to sit as one item inside an outer lazy
 * list. Scroll position, focus handling, the open-album callback and the album list are all held
 * by the caller and only read here.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixretec.squink.tv.data.AlbumItem
import com.ixretec.squink.tv.ui.ListFocus
import com.ixretec.squink.tv.ui.RowHeader

/**
 * Because the state objects come from outside, scroll position and album data live in the caller
 * rather than in this composition.
 */
data class AlbumRowContent (
    private val alState: LazyListState,
    private val alFocus: ListFocus,
    private val onOpenAlbum: (id: String, title: String) -> Unit,
   private val albums: MutableState<List<AlbumItem>>
)  {


    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Column(
            modifier = Modifier.padding(top = 34.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            RowHeader("Recently Added Albums")
            // The 48dp horizontal content padding insets the first and last cards while still
            // letting the cards scroll under the edges.
            LazyRow(
                state = alState,
                contentPadding = PaddingValues(horizontal = 48.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The album list is read here so the row content is rebuilt when it changes
                val alList = albums.value
                // Keying by album id keeps each card's state with its album when the list changes,
                // and duplicate ids make LazyRow throw. The shared content type lets card
                // compositions be reused for one another.
                items(
                    alList,
                    key = { it.id },
                    contentType = { "squareCard" }
                ) { album ->
                    AlbumCardItem(
                        album = album,
                        alFocus = alFocus,
                        onOpenAlbum = onOpenAlbum
                    )
                }
            }
        }
    }
}
