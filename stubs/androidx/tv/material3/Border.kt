// Stands in for androidx.tv.material3.Border (tv-material is not served): a stroke and the shape it follows.
package androidx.tv.material3

import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.Shape

class Border(val border: BorderStroke, val shape: Shape)
