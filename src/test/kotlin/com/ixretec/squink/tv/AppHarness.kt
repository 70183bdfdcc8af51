package com.ixretec.squink.tv

import com.ixretec.squink.server.RunningServer
import com.ixretec.squink.server.startServer
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.Prefs
import com.ixretec.squink.tvstandin.Tv
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment

/**
 * The test harness: the server stand-in on a free loopback port with a catalogue folder (the sample
 * library unless given), and the app on the TV stand-in. Use inside a Robolectric test, and [close]
 * it at the end:
 *
 *     val app = AppHarness().signedIn().start()
 *     app.waitFor("Movies"); app.press("down", "ok"); assertTrue(app.sees("Harbour Lights"))
 */
class AppHarness(catalogue: File = File("stubs/server/sample")) : AutoCloseable {
    val server: RunningServer = startServer(catalogue)
    val tv = Tv()

    /** Saves this server and a sign-in as [user], so the app starts on Home. */
    fun signedIn(user: String = "admin", password: String = user): AppHarness {
        Prefs.init(RuntimeEnvironment.getApplication())
        ApiClient.configure(server.state.host, server.port, null)
        Prefs.host = server.state.host
        Prefs.port = server.port
        Prefs.token = runBlocking { ApiClient.login(user, password) }
        Prefs.username = user
        return this
    }

    fun start(): AppHarness { tv.start(); return this }

    /** Remote keys in turn: up, down, left, right, ok, back. */
    fun press(vararg keys: String) = keys.forEach { tv.press(it) }

    fun type(text: String) = tv.type(text)

    fun idle(ms: Long) = tv.idle(ms)

    /** A screenshot in target/shots/[name].png. */
    fun screenshot(name: String) = tv.shot(File("target/shots/$name.png"))

    fun texts(): List<String> = tv.texts()

    /** Whether a text on screen contains [text]. */
    fun sees(text: String): Boolean = texts().any { text in it }

    /** Lets time pass until [text] is on screen; fails after [timeoutMs] of the app's time. */
    fun waitFor(text: String, timeoutMs: Long = 5000) = waitUntil("\"$text\" on screen", timeoutMs) { sees(text) }

    /** Lets time pass until [done]; fails after [timeoutMs] of the app's time. */
    fun waitUntil(what: String, timeoutMs: Long = 5000, done: () -> Boolean) {
        var waited = 0L
        while (!done()) {
            if (waited > timeoutMs) fail("no $what; the screen shows ${texts()}")
            idle(50)
            waited += 50
        }
    }

    override fun close() {
        tv.close()
        server.stop()
    }
}
