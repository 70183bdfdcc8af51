// Stands in for the content colour that androidx.tv.material3's Surface hands to Text and Icon
// (tv-material is not served).
package androidx.tv.material3

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.graphics.Color

internal val LocalContentColor = compositionLocalOf { Color.White }
