/*
 * Covers the app's start: connecting by address or through an announced server, signing in,
 * switching tabs, using Back, and the Apps list. Each test instance gets its own harness, which is
 * closed after the test. Tests that skip signedIn begin on the connect screen. connectByAddress
 * must run before signIn, because signIn expects the sign-in form below the server line.
 */
package com.ixretec.squink.tv

import com.ixretec.squink.tv.data.ApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start through MainActivity against the server stand-in: connect, sign in, tabs, Back, Apps. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * Not signed in, so the app opens on the connect screen unless a test calls signedIn first.
     */
    private val app = AppHarness()

    @After fun close() = app.close()

    private fun connectByAddress() {
        app.start().waitFor("Connect to your media server")
        app.press("down")
        app.type("localhost:${app.server.port}")
        // Down to the connect button, then OK.
        app.press("down", "ok")
        app.waitFor("Server: localhost:${app.server.port}")
    }

    private fun signIn(password: String) {
        app.press("down")
        app.type("admin")
        app.press("down")
        app.type(password)
        // Down then right reaches the Sign in button, the same path LoginScreenTest uses.
        app.press("down", "right", "ok")
    }

    @Test fun firstStartConnectsSignsInAndRestartsOnHome() {
        connectByAddress()
        signIn("admin")
        app.waitFor("Recently Added Movies")
        app.screenshot("start-home")
        // The server's own address for itself is the fallback for the typed one.
        app.waitUntil("fallback") { ApiClient.fallbackBaseUrl == "http://127.0.0.1:${app.server.port}" }
        // Only the TV closes. The server and the saved sign-in remain, so the restart must land on
        // Home without the Sign in screen.
        app.tv.close()
        app.start().waitFor("Recently Added Movies")
        assertFalse(app.sees("Sign in"))
    }

    @Test fun wrongPasswordIsShown() {
        connectByAddress()
        signIn("nope")
        app.waitFor("Wrong username or password.")
    }

    @Test fun announcedServerConnects() {
        app.start().waitFor("Searching for servers")
        // Announces a server with a name, host and port, as discovery would, while the app is
        // searching.
        app.tv.announce("Living room", "127.0.0.1", app.server.port)
        app.waitFor("Living room")
        app.press("down", "ok")
        app.waitFor("Server: 127.0.0.1:${app.server.port}")
    }

    @Test fun focusOnATabSwitchesToItAndBackReturnsHomeThenLeaves() {
        app.signedIn().start().waitFor("Recently Added Movies")
        app.press("up", "right")
        app.waitUntil("Movies screen") { !app.sees("Recently Added Movies") && app.sees("Harbour Lights") }
        app.press("back")
        app.waitFor("Recently Added Movies")
        app.press("back")
        // A second Back on Home closes the app, leaving no activity.
        assertNull(app.tv.activity)
    }

    @Test fun appsListsAnAllowedAppAndOkLaunchesIt() {
        // Installs two apps. Only the first must be listed.
        app.tv.install("com.netflix.ninja", "Netflix")
        app.tv.install("org.example.other", "Other")
        app.signedIn().start().waitFor("Recently Added Movies")
        app.press("up", "right", "right", "right", "right", "right", "ok")
        app.waitFor("Netflix")
        app.screenshot("start-apps")
        assertFalse(app.sees("Other"))
        app.press("down", "ok")
        // Exactly one launch must have gone out, and it must target the listed app's package.
        assertEquals("com.netflix.ninja", app.tv.left.single().component?.packageName)
    }
}
