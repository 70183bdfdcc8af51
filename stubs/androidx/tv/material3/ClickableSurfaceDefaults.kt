// Stands in for androidx.tv.material3.ClickableSurfaceDefaults and the per-state holders it returns
// (tv-material is not served): only the factories the app calls.
package androidx.tv.material3

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

class ClickableSurfaceShape(val shape: Shape)

class ClickableSurfaceColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
    val pressedContainerColor: Color,
    val pressedContentColor: Color,
)

class ClickableSurfaceScale(val focusedScale: Float)

class ClickableSurfaceBorder(val border: Border, val focusedBorder: Border)

class ClickableSurfaceGlow(val focusedGlow: Glow)

object ClickableSurfaceDefaults {
    fun shape(shape: Shape) = ClickableSurfaceShape(shape)

    /**
     * Every colour is required here, while the library's colors() gives each a theme default and
     * also takes disabled colours.
     */
    fun colors(
        containerColor: Color,
        contentColor: Color,
        focusedContainerColor: Color,
        focusedContentColor: Color,
        pressedContainerColor: Color,
        pressedContentColor: Color,
    ) = ClickableSurfaceColors(
        containerColor, contentColor, focusedContainerColor, focusedContentColor, pressedContainerColor, pressedContentColor,
    )

    fun scale(focusedScale: Float) = ClickableSurfaceScale(focusedScale)

    fun border(border: Border, focusedBorder: Border) = ClickableSurfaceBorder(border, focusedBorder)

    fun glow(focusedGlow: Glow) = ClickableSurfaceGlow(focusedGlow)
}
