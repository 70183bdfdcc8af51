package com.ixretec.squink.tv.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale

// Full-size, cropped image; draws nothing until a bitmap is available.
internal val fullBleedImage: @Composable (ImageBitmap?) -> Unit = {
    if (it != null) Image(it, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
}
