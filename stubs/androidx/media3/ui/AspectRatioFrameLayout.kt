// Stands in for androidx.media3.ui.AspectRatioFrameLayout (media3 is not served): its resize mode value.
package androidx.media3.ui

object AspectRatioFrameLayout {
    const val RESIZE_MODE_FIT = 0
}
