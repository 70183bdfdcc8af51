package com.ixretec.squink.tv

import android.os.SystemClock
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.MemCache
import com.ixretec.squink.tv.data.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Movie and series detail and the player, through MainActivity and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-television-mdpi")
class VideoTest {
    private val app = AppHarness().signedIn()

    @Before fun fresh() = MemCache.clear()

    @After fun close() = app.close()

    /** Lets [ms] pass on the app's clock, which runs slower than the wall clock on the TV stand-in. */
    private fun settle(ms: Long = 400) {
        val end = SystemClock.uptimeMillis() + ms
        while (SystemClock.uptimeMillis() < end) app.idle(20)
    }

    /** Keys in turn, each given time to settle. */
    private fun keys(vararg keys: String) = keys.forEach { app.press(it); settle() }

    /** From Home along the nav to [tab] ("Movies" or "TV Shows"), OK, then down into the grid, along to
     *  its first card and [card] steps right, OK. */
    private fun open(tab: String, card: Int, shows: String) {
        app.start().waitFor("Recently Added Movies")
        settle(1000)
        keys("up", *Array(if (tab == "Movies") 1 else 2) { "right" }, "ok")
        // The grid is in once its title stands under the nav's.
        val end = System.currentTimeMillis() + 10_000
        while (app.texts().count { it == tab } < 2 && System.currentTimeMillis() < end) app.idle(100)
        settle()
        keys("down", "down", "left", "left", "left", *Array(card) { "right" }, "ok")
        app.waitFor(shows)
        // The screen's first focus lands a moment after its content (after the episodes load, on a
        // series).
        settle(1500)
    }

    @Test fun moviePlaysAndResumes() {
        open("Movies", card = 0, shows = "A harbour pilot")
        app.screenshot("video-movie-detail")
        keys("ok")
        app.waitFor("0:00 / 1:47:00")
        app.screenshot("video-player")
        assertTrue(app.sees("Harbour Lights"))
        settle(1000)
        keys("back")
        app.waitFor("Start over")
        app.screenshot("video-movie-resume")
        assertTrue(app.sees("Resume"))
        val saved = app.server.state.progress.single()
        assertEquals(listOf("movie", "1", 6420.0), listOf(saved.mediaType, saved.mediaId, saved.durationSeconds))
        assertTrue(saved.positionSeconds > 0 && !saved.watched)
        assertTrue(app.server.state.hlsStarted.isEmpty())
        // Back on Home, loaded afresh, it is there to continue.
        MemCache.clear()
        keys("back", "back")
        app.waitFor("Continue Watching")
        app.screenshot("video-continue")
    }

    @Test fun hlsItemStartsAndStopsItsSession() {
        open("Movies", card = 1, shows = "Two rival drivers")
        keys("ok")
        app.waitFor("0:00 / 2:00:00")
        val session = app.server.state.hlsStarted.single()
        assertEquals("movie" to "2", session.kind to session.id)
        keys("back")
        app.waitFor("Start over")
        assertEquals(listOf(session.sessionId), app.server.state.hlsStopped)
    }

    @Test fun episodePlaysFromItsSavedPosition() {
        // S1E1 is 98% watched, so it starts over; S2E1 resumes at 10:00.
        ApiClient.token = Prefs.token
        runBlocking {
            ApiClient.putProgress("episode", "101", 1470.0, 1500.0)
            ApiClient.putProgress("episode", "201", 600.0, 1500.0)
        }
        open("TV Shows", card = 0, shows = "First Frost")
        keys("ok")
        app.waitFor("Orchard Street — S1E1 First Frost")
        assertTrue(app.sees("0:00 / 25:00"))
        keys("back")
        app.waitFor("First Frost")
        settle()
        // Up to the season chips (onto either), along to season 2, OK; then down to its first episode.
        keys("up", "left", "right", "ok")
        app.waitFor("Cider Press")
        settle()
        app.screenshot("video-series")
        keys("down", "ok")
        app.waitFor("Orchard Street — S2E1 Cider Press")
        app.screenshot("video-episode-player")
        assertTrue(app.sees("10:00 / 25:00"))
        keys("back")
        app.waitFor("2 seasons")
        val saved = app.server.state.progress.single { it.mediaId == "201" }
        assertTrue(saved.positionSeconds > 600.0)
    }

    @Test fun failedLoadShowsTheError() {
        open("Movies", card = 0, shows = "A harbour pilot")
        app.server.stop()
        keys("ok")
        app.waitFor("Couldn't play Harbour Lights")
        app.screenshot("video-error")
    }
}
