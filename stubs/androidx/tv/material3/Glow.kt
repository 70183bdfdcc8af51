// Stands in for androidx.tv.material3.Glow (tv-material is not served): a coloured shadow of an elevation.
package androidx.tv.material3

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

class Glow(val elevationColor: Color, val elevation: Dp) {
    companion object {
        val None = Glow(Color.Transparent, 0.dp)
    }
}
