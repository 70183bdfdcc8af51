// Stands in for androidx.activity.ComponentActivity (androidx.activity is not served): an Activity whose
// Back goes to the registered back callbacks (BackHandler), the last registered enabled one first,
// and finishes the Activity when none takes it; its compose host closes with it.
package androidx.activity

import android.app.Activity
import androidx.activity.compose.composeHost

open class ComponentActivity : Activity() {
    internal val backCallbacks = ArrayList<BackCallback>()

    @Deprecated("Deprecated in Android")
    override fun onBackPressed() {
        val callback = backCallbacks.lastOrNull { it.enabled }
        if (callback != null) callback.onBack() else finish()
    }

    override fun onDestroy() {
        composeHost()?.close()
        super.onDestroy()
    }
}

internal class BackCallback(var enabled: Boolean, val onBack: () -> Unit)
