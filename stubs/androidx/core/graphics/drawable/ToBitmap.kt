// Stands in for androidx.core.graphics.drawable.toBitmap() (androidx.core is not served): the drawable's
// own bitmap, or the drawable drawn at its intrinsic size.
@file:JvmName("DrawableToBitmap")

package androidx.core.graphics.drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

fun Drawable.toBitmap(): Bitmap {
    if (this is BitmapDrawable && bitmap != null) return bitmap
    val w = intrinsicWidth.coerceAtLeast(1)
    val h = intrinsicHeight.coerceAtLeast(1)
    val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    val keep = copyBounds()
    setBounds(0, 0, w, h)
    draw(Canvas(out))
    bounds = keep
    return out
}
