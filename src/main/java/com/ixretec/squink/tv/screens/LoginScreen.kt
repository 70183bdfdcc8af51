/*
 * A TV sign-in form that keeps the username, password, busy flag and error message in remembered
 * Compose state, with the username prefilled from Prefs. The sign-in button calls submit, which
 * checks the fields and then runs ApiClient.login in the screen's coroutine scope. On success it
 * saves the trimmed username and passes the token to onLoggedIn. On failure it puts a message
 * under the fields. The change-server button calls onChangeServer directly.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.ApiException
import com.ixretec.squink.tv.data.Prefs
import com.ixretec.squink.tv.ui.GlassPanel
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.SquinkButton
import com.ixretec.squink.tv.ui.SquinkTextField
import kotlinx.coroutines.launch

// Sign in by username + password; onLoggedIn receives the result of ApiClient.login.
@Composable
fun LoginScreen(onLoggedIn: (String) -> Unit, onChangeServer: () -> Unit) {
    // A null stored username becomes an empty field.
    val username = remember { mutableStateOf(Prefs.username.orEmpty()) }
    val password = remember { mutableStateOf("") }
    // Blocks repeat submits while a request is running and switches the button label.
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()

    fun submit() {
        // Ignores presses while waiting, so only one login runs at a time.
        if (busy.value) return
        // Whitespace-only input counts as blank, but the password is never trimmed before it is
        // sent.
        if (username.value.isBlank() || password.value.isBlank()) {
            error.value = "Enter your username and password."; return
        }
        // Clears the last error so an old message does not stay up during the new attempt.
        busy.value = true; error.value = null
        scope.launch {
            try {
                val token = ApiClient.login(username.value.trim(), password.value)
                // Saved only after login succeeds, so a failed attempt keeps the previously stored
                // username.
                Prefs.username = username.value.trim()
                onLoggedIn(token)
            } catch (e: Exception) {
                error.value = when {
                    // Any other code or exception type gives the server message, with e.message
                    // cut to 80 characters and shown as "null" when absent.
                    e is ApiException && e.code == 401 -> "Wrong username or password."
                    else -> "Couldn't reach the server (${e.message?.take(80)})."
                }
            } finally { busy.value = false }
        }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        GlassPanel(Modifier.width(480.dp)) {
            Column(horizontalAlignment = Alignment.Start, verticalArrangement = Arrangement.Top) {
                Text("Sign in", style = NightBloom.TitleLarge.copy(fontSize = 30.sp))
                Text(
                    "Server: ${ApiClient.baseUrl.removePrefix("http://")}",
                    style = NightBloom.Caption, modifier = Modifier.padding(top = 4.dp, bottom = 22.dp),
                )
                SquinkTextField(value = username.value, onValueChange = { username.value = it },
                    label = "Username")
                Spacer(Modifier.height(14.dp))
                SquinkTextField(value = password.value, onValueChange = { password.value = it },
                    label = "Password", isPassword = true)
                // The error line appears only while error is non-null.
                error.value?.let {
                    Text(it, style = NightBloom.Caption.copy(color = NightBloom.ErrorSoft), modifier = Modifier.padding(top = 10.dp))
                }
                Spacer(Modifier.height(20.dp))
                // Align End puts the button row at the right edge of the left-aligned column.
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top, modifier = Modifier.align(Alignment.End)) {
                    SquinkButton("Change server", onClick = onChangeServer)
                    Spacer(Modifier.width(12.dp))
                    SquinkButton(if (busy.value) "Signing in…" else "Sign in", onClick = { submit() })
                }
            }
        }
    }
}
