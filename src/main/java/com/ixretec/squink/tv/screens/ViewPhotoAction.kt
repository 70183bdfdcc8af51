/*
 * Opens the photo viewer at the clicked photo's position in the current list.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.runtime.MutableState

import com.ixretec.squink.tv.data.PhotoItem

internal fun viewPhoto(
    onViewPhoto: (Int, List<PhotoItem>) -> Unit,
    photos: MutableState<List<PhotoItem>>,
    photo: PhotoItem,
) {
    val visible = photos.value
    // With no id match, the index is -1.
    onViewPhoto(visible.indexOfFirst { it.id == photo.id }, photos.value)
}
