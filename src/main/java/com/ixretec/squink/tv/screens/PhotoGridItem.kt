/*
 * Draws one photo tile in a lazy grid. Its click goes to viewPhoto, and its focus modifier comes
 * from the shared ListFocus, keyed by photo id.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.ixretec.squink.tv.data.PhotoItem
import com.ixretec.squink.tv.ui.ListFocus

@Composable
internal fun LazyGridItemScope.PhotoGridItem(
    items: List<PhotoItem>,
    index: Int,
    onViewPhoto: (Int, List<PhotoItem>) -> Unit,
    listFocus: ListFocus,
    photos: MutableState<List<PhotoItem>>,
) {
    with(listFocus) {
        val item = items[index]
        // The click lambda is remembered per callback and item, and the photos state is read only
        // when clicked, so the current list is passed.
        val viewThis = remember(onViewPhoto, item) { { viewPhoto(onViewPhoto, photos, item) } }
        PhotoTile(item, viewThis, itemModifier(item.id))
    }
}
