package com.ixretec.squink.tv

import com.ixretec.squink.tv.data.Prefs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** LoginScreen through the Compose host: the Sign in button, reached and clicked with the D-pad. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    @Test fun signInWithEmptyFieldsAsksForBoth(): Unit = AppHarness().use { app ->
        Prefs.init(RuntimeEnvironment.getApplication())
        Prefs.host = "127.0.0.1"
        Prefs.port = app.server.port
        app.start().waitFor("Sign in")
        app.press("down", "down", "down", "right", "ok")
        app.waitFor("Enter your username and password.")
    }
}
