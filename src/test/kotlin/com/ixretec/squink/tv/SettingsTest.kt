package com.ixretec.squink.tv

import android.os.Looper
import com.ixretec.squink.tv.data.Prefs
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
class SettingsTest {
    @get:Rule val temp = TemporaryFolder()

    /** Lets [ms] pass on the app's clock, however slowly the machine runs. */
    private fun AppHarness.pass(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        idle(20)
    }

    private fun AppHarness.until(text: String) {
        repeat(100) { if (!sees(text)) pass(100) }
        waitFor(text)
    }

    /** The text right after [label]: the value of an info row. */
    private fun AppHarness.value(label: String) = texts().let { it[it.lastIndexOf(label) + 1] }

    /** From Home up into the top navigation, along it to Settings, and down into the first section. */
    private fun AppHarness.openSettings(): AppHarness {
        until("Recently Added")
        pass(500)
        press("up")
        repeat(6) { press("right") }
        until("Account")
        while (sees("Loading…")) pass(100)
        pass(300)
        press("down")
        return this
    }

    private fun settings(user: String = "admin") = AppHarness().signedIn(user).start().openSettings()

    @Test
    fun statusShowsTheServersCountsAndRefreshShowsItsNewStatus() {
        val folder = temp.newFolder()
        val catalogue = File("stubs/server/sample/catalogue.json").copyTo(File(folder, "catalogue.json"))
        AppHarness(folder).signedIn().start().openSettings().use { app ->
            app.until("Data directory")
            app.server.state.catalogue.counts.forEach { (kind, n) ->
                assertEquals(n.toString(), app.value(kind.replaceFirstChar { it.uppercase() }))
            }
            assertEquals("1.0.0", app.value("Version"))
            // The server reads its changed catalogue on Rescan; Refresh, below it, shows the new version.
            catalogue.writeText(catalogue.readText().replace("\"1.0.0\"", "\"1.0.1\""))
            app.press("right", "ok")
            app.until("Rescanning…")
            app.waitUntil("the rescan") { app.server.state.scans.isNotEmpty() }
            app.press("down", "ok")
            app.until("Server status refreshed.")
            assertEquals("1.0.1", app.value("Version"))
        }
    }

    @Test
    fun scanAndRescanReachTheServer() = settings().use { app ->
        app.press("right", "ok")
        app.until("Rescanning…")
        // Back to the section list (its last entry is nearest), up to Libraries, and Scan on the second row.
        app.press("left", "up", "up", "ok")
        app.until("tv  ·  media")
        app.pass(300)
        app.press("down", "ok")
        app.until("tv  ·  media  ·  Scanning…")
        app.pass(3500)
        assertFalse(app.sees("Scanning…"))
        assertEquals(listOf("all", "2"), app.server.state.scans)
        // The finished scan leaves the row, so it can be scanned again.
        app.press("ok")
        app.until("tv  ·  media  ·  Scanning…")
        app.pass(3500)
        assertEquals(listOf("all", "2", "2"), app.server.state.scans)
    }

    @Test
    fun changedSettingIsStoredAndReadBack() = settings().use { app ->
        val toggle = "Convert media on the fly when the device can't play it directly"
        app.press("down", "down", "ok")
        app.until(toggle)
        assertEquals("On", app.value(toggle))
        // The first quality chip is to the right of the Playback entry; the Transcoding switch above it.
        app.press("right", "up", "ok")
        app.until("Saved")
        assertEquals(
            mapOf("transcode_enabled" to "false", "transcode_quality" to "23", "transcode_max_height" to "1080"),
            app.server.state.settings,
        )
        app.press("back")
        app.openSettings().press("down", "down", "ok")
        app.until(toggle)
        assertEquals("Off", app.value(toggle))
    }

    @Test
    fun signOutLandsOnLoginWithNoToken() = settings().use { app ->
        app.press("down", "down", "down", "ok")
        app.until("Signed in as")
        assertEquals("admin", app.value("Signed in as"))
        app.press("right", "ok")
        app.until("Password")
        assertTrue(app.sees("Sign in"))
        assertNull(Prefs.token)
    }

    @Test
    fun plainUserSeesOnlyAccount() = settings("guest").use { app ->
        app.until("Signed in as")
        assertTrue(app.sees("Server settings need an admin sign-in."))
        assertFalse(app.sees("Libraries"))
        assertFalse(app.sees("Playback"))
    }
}
