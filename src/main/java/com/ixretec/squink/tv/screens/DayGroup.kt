package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.PhotoItem

/**
 * Private to this file; as a data class, equality compares both label and photos.
 */
private data class DayGroup(val label: String, val photos: List<PhotoItem>)
