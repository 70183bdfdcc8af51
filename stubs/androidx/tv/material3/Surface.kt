// Stands in for androidx.tv.material3.Surface (the clickable overload) from tv-material, which is not
// served: a focusable, clickable box that scales and shows its border, glow and colours per state.
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/**
 * Has no enabled or onLongClick parameters, which the library's clickable Surface takes.
 */
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: ClickableSurfaceShape,
    colors: ClickableSurfaceColors,
    scale: ClickableSurfaceScale,
    border: ClickableSurfaceBorder,
    glow: ClickableSurfaceGlow = ClickableSurfaceGlow(Glow.None),
    content: @Composable BoxScope.() -> Unit,
) {
    val interaction = remember { MutableInteractionSource() }
    val focused by interaction.collectIsFocusedAsState()
    val pressed by interaction.collectIsPressedAsState()
    val lit = focused || pressed
    val container = when {
        pressed -> colors.pressedContainerColor
        focused -> colors.focusedContainerColor
        else -> colors.containerColor
    }
    val contentColor = when {
        pressed -> colors.pressedContentColor
        focused -> colors.focusedContentColor
        else -> colors.contentColor
    }
    // A pressed surface takes the focused scale, border and glow here, where the library's Surface
    // has separate pressed values for each.
    val factor = if (lit) scale.focusedScale else 1f
    val edge = if (lit) border.focusedBorder else border.border
    val shine = if (lit) glow.focusedGlow else Glow.None
    Box(
        modifier = modifier
            .graphicsLayer { scaleX = factor; scaleY = factor }
            .then(
                if (shine.elevation > 0.dp) {
                    Modifier.shadow(shine.elevation, shape.shape, clip = false, ambientColor = shine.elevationColor, spotColor = shine.elevationColor)
                } else {
                    Modifier
                },
            )
            .background(container, shape.shape)
            .border(edge.border, edge.shape)
            .clip(shape.shape)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        propagateMinConstraints = true,
    ) {
        CompositionLocalProvider(LocalContentColor provides contentColor) { content() }
    }
}
