// Stands in for androidx.activity.compose.setContent (androidx.activity is not served): shows the
// composable in the Activity through a ComposeHostView, or replaces the content of the one already there.
package androidx.activity.compose

import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val existing = composeHost()
    if (existing != null) {
        existing.setContent(content)
    } else {
        val host = ComposeHostView(this)
        host.setContent(content)
        setContentView(host, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}

/** The view that [setContent] put into this Activity, or null before setContent. */
fun ComponentActivity.composeHost(): ComposeHostView? =
    (findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)) as? ComposeHostView
