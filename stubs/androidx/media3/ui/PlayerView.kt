// Stands in for androidx.media3.ui.PlayerView (media3 is not served): an empty FrameLayout, inflatable
// from a layout, that holds the player and the settings the app gives it.
package androidx.media3.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.media3.common.Player

class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var useController = true
    var resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    var player: Player? = null
}
