// Stands in for the TV the app runs on: under Robolectric it starts the app's launcher Activity from
// the app's manifest, plays the remote control on it (D-pad, OK, Back, typed text), lets time pass,
// takes screenshots and reads the texts on screen, answers the app's NSD discovery with announced
// servers, puts launcher apps into the package manager, follows Activities started inside the app's
// package and reports Intents that leave it. TvRunner drives it from standard input; tests drive it
// through AppHarness.
package com.ixretec.squink.tvstandin

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Looper
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.ComposeHostView
import androidx.activity.compose.composeHost
import androidx.activity.compose.texts
import java.io.File
import java.net.InetAddress
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class Tv(private val log: (String) -> Unit = {}) {
    private val app = RuntimeEnvironment.getApplication()
    private val running = ArrayList<ActivityController<out Activity>>()

    /** The Intents that left the app's package, oldest first. */
    val left = ArrayList<Intent>()

    /** The Activity on screen, or null once the app is left. */
    val activity: Activity? get() = running.lastOrNull()?.get()

    /** Starts the app from its Leanback launcher entry, on a 1280x720 television screen. */
    fun start(): Tv {
        RuntimeEnvironment.setQualifiers(SCREEN)
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(intent, 0).first().activityInfo
        open(intent.setClassName(app.packageName, launcher.name))
        idle(100)
        return this
    }

    /** A remote key: up, down, left, right, ok or back. */
    fun press(key: String) {
        host().pressKey(KEYS[key] ?: error("no key $key"))
        idle(50)
    }

    /** Types [text] into the focused field. */
    fun type(text: String) {
        host().typeText(text)
        idle(50)
    }

    /** Lets [ms] milliseconds pass, on the app's clock and on the clock of its network threads. */
    fun idle(ms: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        // In steps, each sleeping for the network threads and then moving the app's clock (which
        // is also what System.nanoTime reads in here) as far.
        repeat((ms / STEP_MS).toInt().coerceAtLeast(1)) {
            Thread.sleep(STEP_MS)
            looper.idleFor(Duration.ofMillis(STEP_MS))
            follow()
            if (activity == null) return
        }
    }

    /** The screen as a PNG file. */
    fun shot(file: File) {
        file.absoluteFile.parentFile.mkdirs()
        host().renderToPng(file)
    }

    /** The texts on screen, in layout order. */
    fun texts(): List<String> = host().texts()

    /** A server on the network: the app's NSD discovery finds [name] and resolves it to [host]:[port]. */
    fun announce(name: String, host: String, port: Int) {
        val nsd = shadowOf(app.getSystemService(NsdManager::class.java))
        val found = NsdServiceInfo().apply { serviceName = name; serviceType = SERVICE_TYPE }
        nsd.getDiscoveryListeners(SERVICE_TYPE)?.forEach { it.onServiceFound(found) }
        val resolved = NsdServiceInfo().apply {
            serviceName = name
            serviceType = SERVICE_TYPE
            this.host = InetAddress.getByName(host)
            this.port = port
        }
        nsd.getResolveListeners(found)?.forEach { it.onServiceResolved(resolved) }
        idle(50)
    }

    /** A launcher app [packageName] named [label], with a Leanback launch Activity and a plain
     *  banner in a colour of its own. */
    fun install(packageName: String, label: String) {
        val pm = shadowOf(app.packageManager)
        val appInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = label }
        pm.installPackage(PackageInfo().apply { this.packageName = packageName; applicationInfo = appInfo })
        val banner = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888)
        banner.eraseColor(Color.HSVToColor(floatArrayOf((label.hashCode() and 0xffff) % 360f, 0.6f, 0.7f)))
        pm.addDrawableResolution(packageName, BANNER_ID, BitmapDrawable(app.resources, banner))
        val component = ComponentName(packageName, "$packageName.MainActivity")
        pm.addActivityIfNotPresent(component).apply {
            nonLocalizedLabel = label
            applicationInfo = appInfo
            this.banner = BANNER_ID
        }
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER) })
    }

    /** Leaves the app, as the Home button would. */
    fun close() {
        while (running.isNotEmpty()) running.removeAt(running.size - 1).pause().stop().destroy()
    }

    private fun host(): ComposeHostView =
        (activity as? ComponentActivity)?.composeHost() ?: error("no app on screen")

    private fun open(intent: Intent) {
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        running.lastOrNull()?.pause()
        running += Robolectric.buildActivity(type, intent).setup()
    }

    /** Opens the Activities the app started in its own package, reports the Intents that leave it,
     *  and closes the finished ones. */
    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            if (intent.component?.packageName == app.packageName) {
                log("opens ${intent.component!!.className}")
                open(intent)
            } else {
                log("leaves the app: $intent")
                left += intent
            }
        }
        while (running.isNotEmpty() && running.last().get().isFinishing) {
            val done = running.removeAt(running.size - 1)
            done.pause().stop().destroy()
            log(if (running.isEmpty()) "the app finished" else "${done.get().javaClass.name} finished")
            running.lastOrNull()?.resume()
        }
    }

    private companion object {
        const val STEP_MS = 10L
        const val SERVICE_TYPE = "_squink._tcp."
        const val BANNER_ID = 0x7f010001
        const val SCREEN = "w1280dp-h720dp-land-television-mdpi"
        val KEYS = mapOf(
            "up" to KeyEvent.KEYCODE_DPAD_UP,
            "down" to KeyEvent.KEYCODE_DPAD_DOWN,
            "left" to KeyEvent.KEYCODE_DPAD_LEFT,
            "right" to KeyEvent.KEYCODE_DPAD_RIGHT,
            "ok" to KeyEvent.KEYCODE_DPAD_CENTER,
            "back" to KeyEvent.KEYCODE_BACK,
        )
    }
}
