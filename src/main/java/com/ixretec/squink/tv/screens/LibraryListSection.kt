/*
 * Renders a titled library list for a TV screen. An empty list shows a caption; otherwise a lazy
 * column of rows is shown, each with a background that follows that row's own focus state and a
 * click that hands the library back to the caller.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.LibraryInfo
import com.ixretec.squink.tv.ui.NightBloom

/**
 * Shows the server's libraries as focusable rows. Clicking a row passes its LibraryInfo to
 * onLibraryClick, and scanStatus goes unchanged to every row.
 */
@Composable
private fun LibraryListSection(
    libraries: List<LibraryInfo>,
    scanStatus: Map<String, String>,
    onLibraryClick: (LibraryInfo) -> Unit,
) {
    // The title is outside the branch, so an empty server still gets a labelled section.
    Column {
        SectionTitle("Libraries")
        if (libraries.isEmpty()) {
            Text("No libraries configured on the server.", style = NightBloom.Caption)
        } else {
            // One focusable row per library, keyed by library id.
            LazyColumn(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                contentPadding = PaddingValues(bottom = 24.dp),
            ) {
                // Because items are keyed by id, each row's remembered focus flag stays with its
                // library when the list reorders, and duplicate ids break the lazy list's
                // unique-key requirement and fail at runtime.
                items(libraries, key = { it.id }) { lib ->
                    var focused by remember { mutableStateOf(false) }
                    // Modifier order matters here: onFocusChanged sits before clickable so it
                    // observes the focus target that clickable adds, and background comes before
                    // padding so the highlight covers the padded area too.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(
                                if (focused) NightBloom.CharcoalLit else NightBloom.Surface,
                                RoundedCornerShape(8.dp)
                            )
                            .onFocusChanged { f -> focused = f.isFocused }
                            .clickable { onLibraryClick(lib) }
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                    ) {
                        // The whole status map goes in with the row's id, so finding this
                        // library's entry is left to LibraryScanStatus rather than done here.
                        LibraryScanStatus(scanStatus, lib.id)
                        Spacer(Modifier.width(12.dp))
                        Text(lib.name, color = Color.White)
                    }
                }
            }
        }
    }
}
