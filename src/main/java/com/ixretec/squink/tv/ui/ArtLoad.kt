package com.ixretec.squink.tv.ui

import android.graphics.Bitmap

// Result of an art load: the bitmap, if any, and whether loading has finished.
internal class ArtLoad(val bitmap: Bitmap?, val done: Boolean)
