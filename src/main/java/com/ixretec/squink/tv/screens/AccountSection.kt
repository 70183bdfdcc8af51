/*
 * Parses and writes boolean settings kept as strings, draws a selectable chip, and lays out the
 * account panel. parseBool reads several truthy spellings, and boolString writes a value back in
 * the stored value's style. ChoiceChip marks the selected state with fill, border and text style
 * inside a FocusCard. AccountSection reads the current user from Prefs and the server from
 * ApiClient, and hands both button actions to the caller.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.Prefs
import com.ixretec.squink.tv.ui.FocusCard
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.SquinkButton
import java.util.Locale

/**
 * Lowercases with Locale.ROOT, so "TRUE" or "On" match. A null raw or any other text, such as "2",
 * gives false.
 */
internal fun parseBool(raw: String?): Boolean =
    raw?.lowercase(Locale.ROOT) in setOf("1", "true", "yes", "on")

/** Writes a boolean back in the same style ("0"/"1" or "true"/"false") as the stored value. */
internal fun boolString(value: Boolean, originalRaw: String?): String =
    if (originalRaw == "0" || originalRaw == "1") {
        // Only an exact "0" or "1" keeps the numeric form, so boolString(false, "1") gives "0",
        // while boolString(true, "on") or a null original gives "true".
        if (value) "1" else "0"
    } else {
        if (value) "true" else "false"
    }

@Composable
internal fun ChoiceChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    FocusCard(onClick = onClick, shape = RoundedCornerShape(18.dp)) {
        // The fill and the accent border use the same 18dp shape as the card so their corners line
        // up. An unselected chip gets an empty Modifier and no border.
        Box(modifier = Modifier.background(if (selected) NightBloom.Charcoal else Color.Transparent, RoundedCornerShape(18.dp))
            .then(if (selected) Modifier.border(2.dp, NightBloom.Accent, RoundedCornerShape(18.dp)) else Modifier)
            .padding(horizontal = 16.dp, vertical = 8.dp)) {
            Text(
                label,
                style = NightBloom.Body.copy(
                    color = if (selected) NightBloom.Accent else NightBloom.Text,
                    fontSize = 14.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                ),
            )
        }
    }
}

@Composable
internal fun AccountSection(
    needsAdmin: Boolean,
    onSignOut: () -> Unit,
    onForgetServer: () -> Unit,
) {
    Column {
        SectionTitle("Account")
        // A null username shows a dash.
        InfoRow("Signed in as", Prefs.username ?: "—")
        InfoRow("Server", ApiClient.baseUrl.removePrefix("http://").ifEmpty { "—" })
        // needsAdmin only adds a caption here; both buttons stay available either way.
        if (needsAdmin) {
            Spacer(Modifier.height(8.dp))
            Text("Server settings need an admin sign-in.", style = NightBloom.Caption)
        }
        Spacer(Modifier.height(24.dp))
        Row {
            SquinkButton("Sign out", onSignOut)
            Spacer(Modifier.width(14.dp))
            SquinkButton("Change server", onForgetServer)
        }
    }
}
