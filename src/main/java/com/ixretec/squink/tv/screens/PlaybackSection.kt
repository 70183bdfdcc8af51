/*
 * Renders the Playback settings block: a "Saved" badge and an optional error line, a transcoding
 * on/off card, chip rows for transcode quality and resolution limit, and a row of screensaver idle
 * timeouts. The transcode values are looked up by key in the settings map on each composition, so
 * the highlighted chip and the On/Off pill follow whatever map the caller passes next. The
 * screensaver row instead keeps its own remembered state, seeded once from Prefs.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.Prefs
import com.ixretec.squink.tv.ui.FocusCard
import com.ixretec.squink.tv.ui.NightBloom

/**
 * Transcode settings are read from the settings map and written only through onChange as strings,
 * while the screensaver writes Prefs directly and does not go through onChange.
 */
@Composable
internal fun PlaybackSection(
    settings: Map<String, String>,
    showSaved: Boolean,
    error: String?,
    onChange: (key: String, value: String) -> Unit,
) {
    Column {
        // The raw string is kept next to the parsed flag because toggleTranscode receives both.
        val rawEnabled = settings["transcode_enabled"]
        val transcodeEnabled = parseBool(rawEnabled)
        // Defaults apply only when a key is absent: "20" and "0" each match a chip, so that chip
        // shows as selected. A stored value outside the chip lists leaves no chip selected.
        val quality = settings["transcode_quality"] ?: "20"
        val maxHeight = settings["transcode_max_height"] ?: "0"

        Row(verticalAlignment = Alignment.CenterVertically) {
            SectionTitle("Playback")
            // The badge sits in the title row and appears only while the caller sets showSaved.
            if (showSaved) {
                Spacer(Modifier.width(14.dp))
                Text(
                    "Saved",
                    style = NightBloom.Caption.copy(
                        color = NightBloom.Mint,
                        fontWeight = FontWeight.Bold
                    ),
                    modifier = Modifier.padding(bottom = 14.dp),
                )
            }
        }
        // An empty but non-null error still renders a Text with its bottom padding.
        if (error != null) {
            Text(
                error,
                style = NightBloom.Caption.copy(color = NightBloom.ErrorSoft),
                modifier = Modifier.padding(bottom = 10.dp)
            )
        }
        Text(
            "Settings apply to new plays on the next stream start; they don't interrupt " +
                "a stream already in progress.",
            style = NightBloom.Caption,
            modifier = Modifier.padding(bottom = 10.dp),
        )
        // The click lambda captures the transcodeEnabled and rawEnabled values from this
        // composition, so a toggle acts on the state that is currently on screen.
        FocusCard(
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                toggleTranscode(onChange, transcodeEnabled, rawEnabled)
            },
        ) {
            Row(
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "Transcoding",
                        style = NightBloom.Body.copy(
                            fontSize = 15.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                    Text(
                        "Convert media on the fly when the device can't play it directly",
                        style = NightBloom.Caption,
                        modifier = Modifier.padding(top = 2.dp)
                    )
                }
                // When enabled, the pill has a Charcoal fill and an Accent border. Otherwise it
                // has a SurfaceHigh fill, and then() adds the empty Modifier, so no border is
                // drawn.
                Box(
                    modifier = Modifier
                        .background(
                            if (transcodeEnabled) NightBloom.Charcoal else NightBloom.SurfaceHigh,
                            RoundedCornerShape(12.dp),
                        )
                        .then(
                            if (transcodeEnabled) Modifier.border(
                                2.dp, NightBloom.Accent,
                                RoundedCornerShape(12.dp)
                            ) else Modifier
                        )
                        .padding(horizontal = 14.dp, vertical = 5.dp)
                ) {
                    Text(
                        if (transcodeEnabled) "On" else "Off",
                        style = NightBloom.Caption.copy(
                            color = if (transcodeEnabled) NightBloom.Accent else NightBloom.TextMuted,
                            fontWeight = FontWeight.Bold
                        ),
                    )
                }
            }
        }

        Spacer(Modifier.height(22.dp))
        SettingLabel("Transcode quality (CRF — lower is better quality)")
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Selection is exact string equality against the stored value. For example, a stored
            // "20.0" would not highlight the "20" chip.
            listOf("18", "20", "23", "26").forEach { crf ->
                ChoiceChip(crf, quality == crf) { onChange("transcode_quality", crf) }
            }
        }

        Spacer(Modifier.height(22.dp))
        SettingLabel("Transcode resolution limit")
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Each pair maps the stored value to its chip label. The value is what is compared and
            // written back, while the label is only displayed.
            listOf(
                "0" to "Original",
                "2160" to "4K",
                "1080" to "1080p",
                "720" to "720p"
            ).forEach { (v, l) ->
                ChoiceChip(l, maxHeight == v) { onChange("transcode_max_height", v) }
            }
        }

        // Photo screensaver after idle.
        val saverMinutes = remember { mutableStateOf(Prefs.screensaverMinutes) }
        // saverMinutes is read from Prefs once, when this section enters composition. Because the
        // chips compare against this remembered copy, a change to Prefs made elsewhere is not
        // reflected until the section is recomposed from scratch.
        Spacer(Modifier.height(22.dp))
        SettingLabel("Photo screensaver (when this TV sits idle)")
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // A value of 0 is the "Off" choice. Any other stored minutes value outside this list
            // leaves every chip unselected.
            listOf(0 to "Off", 2 to "2 min", 5 to "5 min", 10 to "10 min", 15 to "15 min")
                .forEach { (min, label) ->
                    ChoiceChip(label, saverMinutes.value == min) {
                        // The value is persisted to Prefs first, and the local state is updated
                        // afterwards.
                        Prefs.screensaverMinutes = min
                        // Updating the remembered state is what moves the highlight to the tapped
                        // chip.
                        saverMinutes.value = min
                    }
                }
        }
    }
}
