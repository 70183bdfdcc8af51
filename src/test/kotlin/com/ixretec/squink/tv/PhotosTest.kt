package com.ixretec.squink.tv

import android.os.Looper
import com.ixretec.squink.tv.data.Prefs
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Photos through MainActivity and the server stand-in: the sample library plus one undated photo. */
@RunWith(RobolectricTestRunner::class)
class PhotosTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun app(): AppHarness {
        val lib = tmp.newFolder("lib")
        File("stubs/server/sample").copyRecursively(lib)
        val catalogue = File(lib, "catalogue.json")
        catalogue.writeText(catalogue.readText().replace("\"photos\": [",
            "\"photos\": [ { \"id\": 7, \"title\": \"Scan\", \"album\": \"Garden\", \"file\": \"photos/garden-bench.jpg\" },"))
        return AppHarness(lib).signedIn()
    }

    /** Moves the app's clock on by [ms] at once, running its timers (idle takes as long in real time). */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** From Home to the Photos tab (focus follows the tab), then into the grid's first photo. */
    private fun AppHarness.openGrid() {
        waitFor("Recently Added Movies")
        idle(500)
        press("up", "right", "right", "right", "right")
        waitFor("7 items")
        idle(200)
        press("down")
        idle(200)
    }

    @Test fun gridGroupsByDayAndOkOpensTheViewerWhereRightAndLeftMoveAndWrap() = app().start().use { app ->
        app.openGrid()
        for (header in listOf("6 July 2024  ·  1", "5 July 2024  ·  2", "14 June 2024  ·  1", "12 June 2024  ·  2")) {
            assertTrue(header, app.sees(header))
        }
        app.press("ok")
        app.waitFor("Sunset   ·   2024-07-06   ·   1 / 7")
        app.press("right")
        app.waitFor("Waves   ·   2024-07-05   ·   2 / 7")
        app.press("left", "left")
        app.waitFor("Scan   ·   7 / 7")
        app.press("left", "left", "left")
        app.waitFor("Sprinkler   ·   2024-06-14   ·   4 / 7")
        app.screenshot("photos-viewer-video")
        // Back returns to the grid at the photo that was opened; the last row holds the undated one.
        app.press("back")
        app.waitFor("7 items")
        app.idle(200)
        repeat(4) { app.press("down"); app.idle(100) }
        assertTrue(app.sees("Undated  ·  1"))
        app.press("ok")
        app.waitFor("Scan   ·   7 / 7")
    }

    @Test fun secondsSavedInTheDialogDriveThePlaySlideshowAndOkPauses() = app().start().use { app ->
        app.openGrid()
        app.press("up", "left", "ok")
        app.waitFor("Seconds per photo")
        app.idle(200)
        app.screenshot("photos-slideshow-settings")
        // The default 7 is not offered: the first option takes the focus, and OK saves it.
        app.press("ok", "back")
        assertEquals(5, Prefs.slideshowSeconds)
        app.idle(1_000)
        app.press("right", "ok")
        app.waitFor("1 / 6   ·   slideshow")
        advance(5_100)
        app.press("up")
        app.waitFor("2 / 6   ·   slideshow")
        app.press("ok")
        advance(6_000)
        app.press("up")
        assertTrue(app.texts().toString(), app.sees("2 / 6") && !app.sees("slideshow"))
    }

    @Test fun screensaverStartsAfterTheIdleMinutesAndAKeyEndsIt() {
        val app = app()
        Prefs.screensaverMinutes = 1
        app.start().use {
            app.waitFor("Recently Added Movies")
            advance(55_000)
            assertFalse(app.sees("slideshow"))
            advance(6_000)
            app.waitFor("1 / 6   ·   slideshow")
            app.idle(1_000)
            app.screenshot("photos-screensaver")
            app.press("right")
            app.waitFor("Recently Added Movies")
            assertFalse(app.sees("slideshow"))
        }
    }
}
