/*
 * Renders the server panel from a nullable AdminStatus, picking one of three states: error text, a
 * loading caption, or the full detail rows with the rescan controls. The caller owns every value
 * shown here, including the error, status and both messages. This code only displays them and
 * passes the two button clicks back through onRescan and onRefresh.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.AdminStatus
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.QuietButton
import com.ixretec.squink.tv.ui.SquinkButton

// Draws the server status block: the server title, version, encoder, library
// counts, data directory, TMDB state, the rescan button with its message and the refresh button.
@Composable
internal fun ServerSection(
    status: AdminStatus?,
    error: String?,
    scanMsg: String?,
    onRescan: () -> Unit,
    serverMessage: String?,
    onRefresh: () -> Unit,
) {
    Column {
        SectionTitle("Server")
        when {
            // The error check comes first, so while error is non-null any status the caller still
            // holds is hidden.
            error != null -> Text(
                error,
                style = NightBloom.Caption.copy(color = NightBloom.ErrorSoft),
            )
            // A null status with no error is read as a fetch still in progress.
            status == null -> Text("Loading…", style = NightBloom.Caption)
            else -> {
                InfoRow("Version", status.version ?: "—")
                InfoRow(
                    "Encoder",
                    buildString {
                        append(status.encoder ?: "—")
                        // A null encoderIsGpu adds no suffix; for example, an encoder "x" with
                        // true becomes "x  (GPU)".
                        when (status.encoderIsGpu) {
                            true -> append("  (GPU)")
                            false -> append("  (CPU)")
                            null -> {}
                        }
                    },
                )
                // The spacers appear only when there are counts. Each label gets a capital first
                // letter, so "movies" becomes "Movies".
                if (status.counts.isNotEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    status.counts.forEach { (label, n) ->
                        InfoRow(label.replaceFirstChar { it.uppercase() }, n.toString())
                    }
                    Spacer(Modifier.height(6.dp))
                }
                InfoRow("Data directory", status.dataDir ?: "—")
                InfoRow(
                    "TMDB metadata",
                    when (status.tmdbEnabled) {
                        true -> "Enabled"
                        false -> "Disabled"
                        null -> "—"
                    },
                )

                Spacer(Modifier.height(24.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    SquinkButton("Rescan all libraries", onClick = onRescan)
                    if (scanMsg != null) {
                        Spacer(Modifier.width(16.dp))
                        // The colour depends on the message prefix alone, so any message not
                        // starting with "Rescan failed" shows in mint.
                        val isErr = scanMsg.startsWith("Rescan failed")
                        Text(
                            scanMsg,
                            style = NightBloom.Caption.copy(
                                color = if (isErr) NightBloom.ErrorSoft else NightBloom.Mint,
                                fontSize = 13.sp,
                            ),
                        )
                    }
                }
            }
        }
        // This sits outside the when, so Refresh is reachable in the error and loading states too.
        Spacer(Modifier.height(8.dp))
        QuietButton("Refresh", onClick = onRefresh)
        if (serverMessage != null) Text(serverMessage, style = NightBloom.BodySmall)
    }
}
