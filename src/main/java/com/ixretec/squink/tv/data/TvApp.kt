/*
 * Pairs an app package name and label with an optional banner bitmap and flag.
 */
package com.ixretec.squink.tv.data

import android.graphics.Bitmap

data class TvApp(
    val packageName: String,
    val label: String,
    val banner: Bitmap?,
    val isBanner: Boolean,
)
