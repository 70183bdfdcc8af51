// Stands in for androidx.compose.ui.platform.LocalContext of Compose for Android (Compose desktop has
// none): the Android Context the host view provides to its composition.
@file:JvmName("AndroidLocalContext")

package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("LocalContext is provided by the host view of setContent") }
