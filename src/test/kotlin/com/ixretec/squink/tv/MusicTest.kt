/*
 * Covers the Jukebox tab and the album page by pressing remote keys and then checking the screen
 * texts and the server's state. Extension helpers wait and settle: until polls a condition for 15
 * s of wall time, see waits for a text and then idles, and keys gives each press 250 ms. The
 * queue, playing and playlists properties read the server's state directly. jukebox signs in, runs
 * prepare on the harness before start, then navigates to the first album, so seeded data is there
 * from the app's first load.
 */
package com.ixretec.squink.tv

import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.composeHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Jukebox tab and the album page, through MainActivity and the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class MusicTest {
    /**
     * The deadline is on the wall clock while idle advances app time. The failure message lists
     * the screen texts to show where navigation stalled.
     */
    private fun AppHarness.until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!check()) {
            assertTrue("timed out; the screen shows ${texts()}", System.currentTimeMillis() < end)
            idle(50)
        }
    }

    /** Waits for [text], then lets the screen settle (focus moves come a little later). */
    private fun AppHarness.see(text: String) { waitFor(text, 20000); idle(500) }

    /**
     * Each key gets 250 ms of idle time so the focus can move before the next key arrives.
     */
    private fun AppHarness.keys(vararg keys: String) = keys.forEach { press(it); idle(250) }

    /**
     * Track ids in queue order.
     */
    private val AppHarness.queue get() = server.state.queue.map { it.trackId }
    /**
     * Returns null when queueIndex falls outside the queue, for example on an empty queue.
     */
    private val AppHarness.playing get() = server.state.run { queue.getOrNull(queueIndex)?.trackId }
    /**
     * Maps playlist names to track ids. If two playlists share a name, associate keeps only the
     * last one.
     */
    private val AppHarness.playlists get() = server.state.playlists.associate { it.name to it.trackIds }

    /** From Home to the Jukebox tab, with the focus on its first album. */
    private fun AppHarness.toJukebox(): AppHarness {
        see("Recently Added Movies")
        idle(1500)
        // Up to the nav, then three steps right to the Jukebox tab. The "3 tracks" text shows its
        // albums have loaded.
        keys("up", "right", "right", "right")
        see("3 tracks")
        idle(1000)
        keys("down")
        return this
    }

    /**
     * For example, jukebox { server.state.enqueue(...) } seeds the queue before the app starts.
     */
    private fun jukebox(prepare: AppHarness.() -> Unit = {}) = AppHarness().signedIn().apply(prepare).start().toJukebox()

    @Test fun albumListOpensAnAlbumsTracksAndKeepsItsFocus() = jukebox().use { app ->
        assertTrue(app.sees("The Tidewater Band  •  2018") && app.sees("4 tracks"))
        app.screenshot("music-albums")
        app.keys("ok")
        app.see("Lighthouse Keeper")
        assertTrue(app.sees("3:34") && app.sees("5:02"))
        app.screenshot("music-album-tracks")
        app.keys("back", "down")
        // Field Recordings is remembered while the tab is left (by the queue panel and the nav).
        app.keys("right", "up", "left")
        app.see("Orchard Street")
        app.keys("right")
        app.see("3 tracks")
        app.idle(1000)
        app.keys("down", "ok")
        app.see("Morning Meadow")
    }

    @Test fun albumPageQueuesPlaysAndSaysWhenARequestFails() = AppHarness().signedIn().start().use { app ->
        app.see("Recently Added Movies")
        app.idle(1500)
        // Reaches an album from a Home row and not through the Jukebox tab.
        app.keys("down", "down", "down", "down", "right", "ok")
        app.see("Morning Meadow")
        assertTrue(app.sees("2:56") && app.sees("3 tracks"))
        app.screenshot("album-page")
        // Left reaches the buttons; the last one is Add to playlist, above it Add to queue.
        app.keys("left", "down", "down", "up", "ok")
        app.see("Album added to the queue")
        // Only this album's three tracks are queued, since the queue starts empty.
        assertEquals(listOf("21", "22", "23"), app.queue)
        // Play album puts the album at the head of the queue and opens the Jukebox tab.
        app.keys("up", "ok")
        app.see("Mara Lind  •  now playing")
        assertEquals("21", app.playing)
        // Six entries: the three queued earlier plus the three from Play album.
        assertEquals(6, app.queue.size)
        app.screenshot("album-played")
        app.keys("back")
        app.see("Rain on Tin")
        // With the server stopped, the same Add to queue request fails and the error text must
        // appear.
        app.server.stop()
        app.keys("left", "down", "down", "up", "ok")
        app.see("Couldn't queue that")
    }

    @Test fun trackActionsQueueAndSaveToANewPlaylistThenTheAlbumToo() = jukebox().use { app ->
        app.keys("ok")
        app.see("Low Tide")
        app.idle(800)
        app.keys("ok")
        app.see("Play now")
        app.screenshot("track-actions")
        app.keys("right", "ok")
        app.see("Added to the queue")
        // Only the chosen track, 11, is queued.
        assertEquals(listOf("11"), app.queue)
        app.keys("ok")
        app.see("Play now")
        app.keys("right", "right", "ok")
        app.see("No playlists yet")
        app.keys("down", "ok")
        app.type("Road trip")
        app.screenshot("playlist-create")
        app.keys("ok", "right", "ok")
        app.see("Saved to the playlist")
        app.until { app.playlists == mapOf("Road trip" to listOf("11")) }
        app.see("Playlists")
        app.keys("right", "down", "down", "ok")
        app.see("Add \"Blue Hours\" to a playlist")
        app.keys("ok")
        app.see("Album saved to the playlist")
        // The album's four tracks are appended after the track already saved, so 11 appears twice.
        app.until { app.playlists == mapOf("Road trip" to listOf("11", "11", "12", "13", "14")) }
    }

    @Test fun searchSaysWhenNothingMatchesAndAHitOpensTheTrackActions() = jukebox().use { app ->
        app.keys("up", "ok")
        app.idle(500)
        app.type("zz")
        app.see("No songs matched.")
        // Presses DEL twice through the activity's Compose host to erase "zz" before typing the
        // next query.
        val host = (app.tv.activity as ComponentActivity).composeHost()!!
        repeat(2) { host.pressKey(KeyEvent.KEYCODE_DEL) }
        app.type("meadow")
        app.see("Mara Lind  •  Field Recordings")
        // Another album's title is absent, which shows the results are filtered.
        assertFalse(app.sees("Blue Hours"))
        app.screenshot("search-hit")
        app.keys("ok", "down", "ok")
        app.see("Play now")
        app.keys("ok")
        app.until { app.playing == "21" }
    }

    @Test fun aPlaylistPlaysQueuesAndIsDeleted() = jukebox {
        // Creates the playlist "Mix" with tracks 21 and 22 on the server before the app starts.
        server.state.run { addToPlaylist(createPlaylist("Mix").id, listOf("21", "22")) }
    }.use { app ->
        app.keys("up")
        app.screenshot("playlists-row")
        app.keys("ok")
        app.see("Delete")
        app.keys("ok")
        app.until { app.playing == "21" }
        app.see("Recently Added Movies")
        app.toJukebox()
        // The card's texts are not read again here: the TV stand-in misses a second visit's dialog.
        app.keys("up", "ok")
        app.idle(1000)
        app.keys("right", "ok")
        // The two tracks appear twice: once from playing the playlist and once from the queue
        // action.
        app.until { app.queue == listOf("21", "22", "21", "22") }
        app.idle(1000)
        app.keys("ok")
        app.idle(1000)
        app.keys("right", "right", "ok")
        // Deleting removes the playlist on the server and removes the Playlists row from the
        // screen.
        app.until { app.playlists.isEmpty() && !app.sees("Playlists") }
    }

    @Test fun okOnAQueueEntryRemovesIt() = jukebox { server.state.enqueue(listOf("11", "12", "13"), true) }.use { app ->
        app.see("Lighthouse Keeper")
        assertTrue(app.sees("The Tidewater Band  •  now playing") && app.sees("Night Ferry"))
        app.screenshot("queue-panel")
        app.keys("right", "down", "ok")
        // OK on the second entry removes track 12 only.
        app.until { app.queue == listOf("11", "13") && !app.sees("Lighthouse Keeper") }
    }
}
