/*
 * Runs one cast session from start to end. The app signs in and starts, then a WebSocket client
 * joins the server's /ws/remote as a controller. It sends cast, stroke, undo, a second cast and
 * end messages in that order, with 300 ms of app time after each. Assertions read the shared state
 * in CastSession and the TV's current activity, so each step depends on the ones before it.
 */
package com.ixretec.squink.tv

import com.ixretec.squink.tv.cast.CastActivity
import com.ixretec.squink.tv.cast.CastSession
import com.ixretec.squink.tv.data.ApiClient
import java.util.concurrent.TimeUnit
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A phone casts through the server's /ws/remote; the TV shows it with its ink. */
@RunWith(RobolectricTestRunner::class)
class CastTest {
    /**
     * Polls every 50 ms of app time, but the deadline is on the wall clock, so a slow machine gets
     * fewer polls within the same timeout.
     */
    private fun AppHarness.until(timeoutMs: Long = 5000, check: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!check()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idle(50)
        }
    }

    @Test fun aCastOpensTheSurfaceWithItsInkUntilItEnds(): Unit = AppHarness().signedIn().start().use { app ->
        app.until { app.server.state.players.isNotEmpty() }
        val url = "ws://127.0.0.1:${app.server.port}/ws/remote?token=${ApiClient.token}&role=controller&name=phone"
        val opened = java.util.concurrent.CountDownLatch(1)
        val phone = ApiClient.http.newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) = opened.countDown()
        })
        // The latch stops any message from being sent before the socket is open; the test fails if
        // it does not open within 5 s.
        assertTrue(opened.await(5, TimeUnit.SECONDS))
        fun send(json: String) { phone.send(json); app.idle(300) }

        send("""{"type":"cast","id":"c1","url":"/api/photos/1/display","kind":"image"}""")
        app.until { app.tv.activity is CastActivity && !app.sees("Receiving cast") }
        app.screenshot("cast")

        val stroke = """{"points":[[0.1,0.1],[0.9,0.9]],"color":"#FF0000"}"""
        send("""{"type":"stroke","id":"c1","stroke":$stroke}""")
        send("""{"type":"stroke","id":"c1","stroke":$stroke}""")
        send("""{"type":"undo","id":"c1"}""")
        // Two identical strokes followed by one undo leave exactly one stroke.
        assertEquals(1, CastSession.strokes.size)

        send("""{"type":"cast","id":"c2","url":"/api/photos/2/display"}""")
        // A cast under another id while c1 is on screen must leave the image of c1 in place.
        assertEquals("/api/photos/1/display", CastSession.imageUrl)

        send("""{"type":"end","id":"c1"}""")
        // Ending c1 by its id returns the TV to MainActivity.
        app.until { app.tv.activity is MainActivity }
        phone.close(1000, null)
    }
}
