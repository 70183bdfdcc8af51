/*
 * A Compose screen that fetches playlists once on entry and shows a loading caption until they
 * arrive. It then shows one focusable card per playlist, followed by a name field and a Create
 * button. Clicking a card passes that playlist's id to onPick. Create hands the trimmed name and
 * the same onPick to createPlaylistAndPick in a coroutine. Focus goes to the first card through a
 * shared FocusRequester, which the load effect requests after filling the list.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.PlaylistInfo
import com.ixretec.squink.tv.ui.AccentButton
import com.ixretec.squink.tv.ui.FocusCard
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.TvSearchField
import com.ixretec.squink.tv.ui.requestFocusSafely
import kotlinx.coroutines.launch

// Loads the playlists, lists them for picking and offers a field to create a new one.
@Composable
internal fun PlaylistPicker(onPick: (Long) -> Unit) {
    val scope = rememberCoroutineScope()
    // Null means the load has not finished yet, which is distinct from an empty list; the branch
    // below uses this to choose between the loading caption and the cards.
    var playlists by remember { mutableStateOf<List<PlaylistInfo>?>(null) }
    var newName by remember { mutableStateOf("") }
    // Only the card at index 0 attaches this, so with an empty list nothing on this screen holds
    // it.
    val focus = remember { FocusRequester() }
    // The Unit key runs this block once per entry into composition, so recompositions do not
    // reload.
    LaunchedEffect(Unit) {
        // A failed load shows the empty list.
        playlists = runCatching { ApiClient.playlists() }.getOrDefault(emptyList())
        // This follows the assignment so that the request comes after the cards have been
        // scheduled to appear.
        focus.requestFocusSafely(120L)
    }
    Column {
        // Copying the delegated state into a local val lets the null check smart-cast it.
        val lists = playlists
        if (lists == null) {
            Text("Loading playlists…", style = NightBloom.Caption)
        } else {
            // Remembering the click lambda, keyed on onPick and the playlist, keeps it stable
            // across recompositions.
            lists.forEachIndexed { index, p ->
                FocusCard(
                    onClick = remember(onPick, p) { { onPick(p.id) } },
                    modifier = Modifier
                        .fillMaxWidth()
                        .let { if (index == 0) it.focusRequester(focus) else it },
                    containerColor = Color.Transparent,
                    scale = 1f,
                ) {
                    Row(
                        Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the name the leftover width, so the count stays visible
                        // and a long name is cut with an ellipsis.
                        Text(
                            p.name,
                            modifier = Modifier.weight(1f),
                            style = NightBloom.Body.copy(fontWeight = FontWeight.Medium),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text("${p.trackCount} songs", style = NightBloom.Caption.copy(fontSize = 11.sp))
                    }
                }
            }
            // This shows after any load that yields no playlists, including a failed one.
            if (lists.isEmpty()) {
                Text(
                    "No playlists yet — name your first one:",
                    style = NightBloom.Caption,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
            }
            Spacer(Modifier.height(10.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.weight(1f)) {
                    TvSearchField(
                        value = newName,
                        onValueChange = { newName = it },
                        label = "New playlist name",
                    )
                }
                Spacer(Modifier.width(10.dp))
                // The lambda reads newName at click time, so it sees the current text even though
                // newName is not a remember key.
                AccentButton("Create", onClick = remember(scope, onPick) {
                    {
                        // For example, "  Mix " becomes "Mix", while an all-space name does
                        // nothing.
                        val name = newName.trim()
                        // The coroutine runs in this composition's scope, so it is cancelled if
                        // the screen leaves composition.
                        if (name.isNotEmpty()) scope.launch { createPlaylistAndPick(name, onPick) }
                    }
                })
            }
        }
    }
}
