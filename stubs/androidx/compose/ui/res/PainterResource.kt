// Stands in for androidx.compose.ui.res.painterResource(id: Int) of Compose for Android (Compose desktop
// has none): decodes the drawable through LocalContext's resources into a BitmapPainter.
@file:JvmName("AndroidPainterResource")

package androidx.compose.ui.res

import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext

@Composable
fun painterResource(id: Int): Painter {
    val resources = LocalContext.current.resources
    return remember(resources, id) {
        val bitmap = BitmapFactory.decodeResource(resources, id)
            ?: error("Resource ${Integer.toHexString(id)} is not a bitmap drawable")
        BitmapPainter(bitmap.asImageBitmap())
    }
}
