package com.ixretec.squink.tv

import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.MemCache
import com.ixretec.squink.tv.data.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home's rows and cards, and the Movies grid, through MainActivity and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = AppHarness().signedIn()

    @Before fun fresh() = MemCache.clear()

    @After fun close() = app.close()

    /** Waits for [text], then a little longer, until focus has landed. */
    private fun shows(text: String) {
        app.waitFor(text)
        app.idle(300)
    }

    private fun progress(movieId: String, position: Double, duration: Double) {
        ApiClient.token = Prefs.token
        runBlocking { ApiClient.putProgress("movie", movieId, position, duration) }
    }

    @Test fun rowsComeFromTheServer() {
        app.start()
        shows("Recently Added Movies")
        // The newest movie with a backdrop is featured; there is nothing to continue yet.
        assertTrue(app.sees("Salt and Stone") && app.sees("Play"))
        assertFalse(app.sees("Continue Watching"))
        app.press("down", "down")
        assertTrue(app.sees("Recently Added Shows") && app.sees("Orchard Street"))
        app.press("down")
        shows("Field Recordings")
        assertTrue(app.sees("Recently Added Albums"))
        app.screenshot("home-albums")
    }

    @Test fun movieCardOpensItsDetailAndFocusComesBack() {
        app.start()
        shows("Recently Added Movies")
        // From the hero's Play down to the newest movie, then right to the next newest.
        app.press("down", "right", "ok")
        shows("Thriller, Action")
        app.press("back")
        shows("Recently Added Movies")
        app.press("ok")
        app.waitFor("Thriller, Action")
    }

    @Test fun continueItemResumesAtItsPosition() {
        progress("4", 1800.0, 3900.0)
        app.start()
        shows("Continue Watching")
        assertTrue(app.sees("Resume"))
        app.screenshot("home-continue")
        app.press("down", "ok")
        app.waitFor("30:0")
    }

    @Test fun aNearlyFinishedItemPlaysFromTheStart() {
        progress("4", 3800.0, 3900.0)
        app.start()
        shows("Continue Watching")
        assertTrue(app.sees("Play"))
        app.press("down", "ok")
        app.waitFor("0:00 /")
    }

    @Test fun movieGridCardOpensItsDetail() {
        app.start()
        shows("Recently Added Movies")
        // Up to the Home tab, right to Movies, down into the grid, right to the second card.
        app.press("up", "right")
        app.waitUntil("Movies tab") { !app.sees("Recently Added Movies") }
        shows("Paper Kites")
        app.screenshot("movies-grid")
        app.press("down", "right", "ok")
        app.waitFor("Thriller, Action")
    }

    @Test fun failedLoadsShowTheirError() {
        app.server.stop()
        app.start()
        shows("Couldn't load the library")
        app.press("down", "right")
        app.waitFor("Couldn't load movies")
    }
}
