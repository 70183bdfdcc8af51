package com.ixretec.squink.tv.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Full-width panel: 8dp radius, translucent bg fill, 1dp hairline border.
private val panelBox: @Composable (@Composable () -> Unit) -> Unit = { content ->
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(NightBloom.Bg.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                .border(1.dp, NightBloom.Hairline, RoundedCornerShape(8.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp),
    ) { content() }
}

// Highlighted variant: 2dp accent border.
private val highlightedPanelBox: @Composable (@Composable () -> Unit) -> Unit = { content ->
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(NightBloom.Bg.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                .border(2.dp, NightBloom.Accent, RoundedCornerShape(8.dp))
                .padding(horizontal = 14.dp, vertical = 12.dp),
    ) { content() }
}
