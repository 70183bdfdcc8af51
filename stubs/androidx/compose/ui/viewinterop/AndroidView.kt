// Stands in for androidx.compose.ui.viewinterop.AndroidView of Compose for Android (Compose desktop has
// none): makes the view once with the composition's Context and applies update after each composition.
// The view is kept but not drawn: the host draws only the Compose scene.
@file:JvmName("AndroidViewHolder")

package androidx.compose.ui.viewinterop

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

@Composable
fun <T : View> AndroidView(
    factory: (Context) -> T,
    modifier: Modifier = Modifier,
    update: (T) -> Unit = {},
) {
    val context = LocalContext.current
    val view = remember(context) { factory(context) }
    SideEffect { update(view) }
    Box(modifier)
}
