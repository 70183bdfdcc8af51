package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.PhotoItem

/**
 * As a data class, equality compares both label and photos.
 */
internal data class DayGroup(val label: String, val photos: List<PhotoItem>)
