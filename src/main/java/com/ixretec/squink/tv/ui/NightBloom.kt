package com.ixretec.squink.tv.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Night Bloom — the TV app's color palette and text styles (dark theme only).
 */
object NightBloom {
    val Bg = Color(0xFF0E0E0E)
    val BgDeep = Color(0xFF090909)
    val Surface = Color(0xFF171717)
    val SurfaceHigh = Color(0xFF202020)
    val Hairline = Color(0x21FFFFFF)  // white @ 13%
    /**
     * Alpha F5 is about 96% opaque. TextMuted's 9E is about 62%.
     */
    val Text = Color(0xF5F7F7F7)
    val TextMuted = Color(0x9EDADADA)
    /**
     * The green accent. Hover is lighter, Pressed darker, and Mint is identical.
     */
    val Accent = Color(0xFFB4E830)
    val AccentHover = Color(0xFFC9F24E)
    val AccentPressed = Color(0xFF8FBF1D)
    val AccentDim = Color(0x59B4E830) // Accent @ 35%
    val OnAccent = Color(0xFF17210A)
    val Charcoal = Color(0xFF1B1B1B)
    val CharcoalLit = Color(0xFF262626)
    val Mint = Color(0xFFB4E830)      // same as Accent
    val GradStart = Color(0xFF9FE22C)
    val GradEnd = Color(0xFFD2E63A)
    val ErrorSoft = Color(0xFFFF6E6E)
    /**
     * Alpha 1A is white at about 10%.
     */
    val GlassBorder = Color(0x1AFFFFFF)

    /**
     * Each style fixes a light text color, so the styles suit only the dark backgrounds above.
     * Larger titles get negative letter spacing.
     */
    val TitleLarge = TextStyle(
        color = Text, fontSize = 34.sp, fontWeight = FontWeight.Black, letterSpacing = (-0.5).sp,
    )
    val TitleMedium = TextStyle(
        color = Text, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.3).sp,
    )
    val RowHeader = TextStyle(
        color = Text, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = 0.2.sp,
    )
    val Body = TextStyle(color = Text, fontSize = 14.sp, fontWeight = FontWeight.Normal)
    val Caption = TextStyle(color = TextMuted, fontSize = 12.sp, fontWeight = FontWeight.Medium)

    // A softer text colour and derived styles, read by Settings and the jukebox queue.
    val TextSoftest get() = TextMuted.copy(alpha = 0.4f)
    val BodyLarge get() = Body.copy(fontSize = 16.sp)
    val BodySmall get() = Body.copy(fontSize = 12.sp)
    val LabelMedium get() = Caption.copy(fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
}
