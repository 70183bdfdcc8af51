// Stands in for androidx.activity.compose.BackHandler (androidx.activity is not served): registers onBack
// with the ComponentActivity of LocalContext while in the composition.
package androidx.activity.compose

import android.content.Context
import android.content.ContextWrapper
import androidx.activity.BackCallback
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val latest by rememberUpdatedState(onBack)
    val callback = remember { BackCallback(enabled) { latest() } }
    SideEffect { callback.enabled = enabled }
    // With no ComponentActivity in the Context chain, this registers nothing, whereas the AndroidX
    // BackHandler throws for a missing OnBackPressedDispatcherOwner.
    val activity = LocalContext.current.componentActivity()
    DisposableEffect(activity, callback) {
        activity?.backCallbacks?.add(callback)
        onDispose { activity?.backCallbacks?.remove(callback) }
    }
}

internal tailrec fun Context.componentActivity(): ComponentActivity? = when (this) {
    is ComponentActivity -> this
    is ContextWrapper -> baseContext?.componentActivity()
    else -> null
}
