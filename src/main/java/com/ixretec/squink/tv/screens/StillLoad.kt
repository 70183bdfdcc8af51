/*
 * Result of a still-image load: a possibly null bitmap and whether loading has finished.
 */
package com.ixretec.squink.tv.screens

import android.graphics.Bitmap

internal class StillLoad(val bitmap: Bitmap?, val done: Boolean)
