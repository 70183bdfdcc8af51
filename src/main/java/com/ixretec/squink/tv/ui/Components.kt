/*
 * Shared Compose for TV building blocks: focusable cards and buttons, artwork tiles, headers, text
 * entry and the screen background. Each clickable piece is a tv-material Surface whose colours,
 * border, focus scale and glow are set per state through ClickableSurfaceDefaults, so focus
 * feedback comes from the Surface rather than from local state. PosterCard nests PosterImage
 * inside FocusCard. PosterImage loads a bitmap through ImageLoader, keyed on the path and
 * ApiClient.baseUrl, and shows a blank box while loading. When there is no artwork it shows
 * FallbackArt, coloured from hues of the title. TvSearchField keeps its own editing flag and swaps
 * between a card and a live text field.
 */
package com.ixretec.squink.tv.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Movie
import androidx.compose.material.icons.outlined.MusicNote
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Glow
import androidx.tv.material3.Icon
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.ImageLoader

/**
 * Default corner shape for FocusCard; its rest and focus borders reuse the same shape, so outlines
 * follow the rounded corners.
 */
val CardShape = RoundedCornerShape(8.dp)

/** Renders a password field's typed text as bullets. */
private val PasswordDots = VisualTransformation { text ->
    TransformedText(AnnotatedString("•".repeat(text.length)), OffsetMapping.Identity)
}

/**
 * Spacing that puts a 16dp gap between neighbouring children of any row or column using it.
 */
val RowArrangement = Arrangement.spacedBy(16.dp)

/** Focusable card: border and scale on focus, with a glow when [glowRadius] is above zero. */
@Composable
fun FocusCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: RoundedCornerShape = CardShape,
    borderColor: Color = NightBloom.GlassBorder,
    containerColor: Color = NightBloom.Surface,
    scale: Float = 1.08f,
    glowColor: Color = NightBloom.Accent,
    glowRadius: Dp = 0.dp,
    content: @Composable () -> Unit,
) {
    // The focused and pressed container colours keep a transparent card transparent, so callers
    // passing Color.Transparent get no filled background on focus, while any other container
    // switches to SurfaceHigh. The focused border is 2.5dp in glowColor, so glowColor tints the
    // focus outline even when no glow is drawn.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(shape = shape),
        colors =
            ClickableSurfaceDefaults.colors(
                containerColor = containerColor,
                contentColor = NightBloom.Text,
                focusedContainerColor = if (containerColor == Color.Transparent) Color.Transparent else NightBloom.SurfaceHigh,
                focusedContentColor = NightBloom.Text,
                pressedContainerColor = if (containerColor == Color.Transparent) Color.Transparent else NightBloom.SurfaceHigh,
                pressedContentColor = NightBloom.Text,
            ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = scale),
        border =
            ClickableSurfaceDefaults.border(
                border = Border(BorderStroke(1.dp, borderColor), shape = shape),
                focusedBorder = Border(BorderStroke(2.5.dp, glowColor), shape = shape),
            ),
        glow =
            ClickableSurfaceDefaults.glow(
                focusedGlow =
                    if (glowRadius > 0.dp) {
                        // The glow elevation is glowRadius itself, with glowColor at half opacity;
                        // for example, a 12dp radius gives a 12dp glow.
                        Glow(elevationColor = glowColor.copy(alpha = 0.5f), elevation = glowRadius)
                    } else {
                        // The default 0dp radius lands here and draws no glow, and so does a
                        // negative radius.
                        Glow.None
                    },
            ),
    ) { content() }
}

/** Deterministic pair of hues derived from the seed text. */
private fun hues(seed: String): Pair<Float, Float> {
    // Folds each character into a running value that the modulo keeps in 0..359, so it stays a
    // valid hue and cannot overflow; an empty seed leaves 0. For "AB", 'A' gives 65, then
    // (65*31+66)%360 = 2081%360 = 281.
    var h = 0
    for (c in seed) h = (h * 31 + c.code) % 360
    // The second hue sits 40 degrees further round the wheel and wraps past 360: 281 gives 321,
    // and 340 gives 20.
    return h.toFloat() to ((h + 40) % 360).toFloat()
}

/**
 * Placeholder art for items without artwork: a gradient and a corner bloom whose hues come from
 * the title, with the kind's icon in a dark circle and the title under it. The same title always
 * gives the same colours, so a tile keeps its look across recompositions and screens.
 */
@Composable
fun FallbackArt(
    title: String,
    kind: MediaKind,
    modifier: Modifier = Modifier,
) {
    val (h1, h2) = hues(title)
    Box(
        modifier =
            modifier.drawBehind {
                // Diagonal base gradient from 15% across the top edge to 85% across the bottom
                // edge, running from the lighter first hue (lightness 0.24) into the darker second
                // hue (0.11).
                val brush =
                    Brush.linearGradient(
                        colors = listOf(Color.hsl(h1, 0.48f, 0.24f), Color.hsl(h2, 0.52f, 0.11f)),
                        start = Offset(size.width * 0.15f, 0f),
                        end = Offset(size.width * 0.85f, size.height),
                    )
                // Painted in drawBehind, so the gradient and bloom sit under the Box's icon and
                // title.
                drawRect(brush = brush)
                // Radial bloom centred near the top-right corner (85% across, 5% down) with a
                // radius of 1.2 times the width, so on a 124dp-wide tile it spreads about 149dp
                // before fading to transparent.
                val bloom =
                    Brush.radialGradient(
                        colors = listOf(Color.hsl(h2, 0.55f, 0.30f).copy(alpha = 0.85f), Color.Transparent),
                        center = Offset(size.width * 0.85f, size.height * 0.05f),
                        radius = size.width * 1.2f,
                    )
                // Drawn after the base rectangle, so the translucent bloom blends over the
                // gradient instead of being hidden by it.
                drawRect(brush = bloom)
            },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A 44dp dark translucent disc behind the 20dp icon keeps the icon readable on both
            // light and dark hues.
            Box(
                modifier = Modifier.size(44.dp).background(Color.Black.copy(alpha = 0.25f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = kindIcon(kind),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = Color.White.copy(alpha = 0.85f),
                )
            }
            Spacer(Modifier.height(12.dp))
            // Long titles wrap to at most three centred lines and then end in an ellipsis.
            Text(
                text = title,
                color = Color.White.copy(alpha = 0.95f),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = 17.sp,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * This when has no else branch, so it must list every MediaKind value; a new kind fails to compile
 * until it gets an icon here.
 */
private fun kindIcon(kind: MediaKind): ImageVector =
    when (kind) {
        MediaKind.MOVIE -> Icons.Outlined.Movie
        MediaKind.TV -> Icons.Outlined.Tv
        MediaKind.MUSIC -> Icons.Outlined.MusicNote
    }

/** Artwork image: blank until resolved, fallback art when there is no artwork. */
@Composable
fun PosterImage(
    posterPath: String?,
    title: String,
    modifier: Modifier = Modifier,
    kind: MediaKind = MediaKind.MOVIE,
    targetWidth: Int = 480,
) {
    // produceState restarts its producer whenever posterPath or ApiClient.baseUrl changes. The
    // state object itself is remembered across those restarts, so the previous value stays visible
    // until the new producer replaces it.
    val state by
        produceState(initialValue = ArtLoad(null, false), posterPath, ApiClient.baseUrl) {
            // A null path, an empty path or an unconfigured client finishes at once, marked done
            // with no bitmap, which renders FallbackArt rather than the loading box.
            if (posterPath.isNullOrEmpty() || !ApiClient.isConfigured) {
                value = ArtLoad(null, true)
                return@produceState
            }
            // Resets to not-done before loading, so a bitmap from the previous key is not shown
            // under a new path while the new image loads.
            value = ArtLoad(null, false)
            // targetWidth is passed to ImageLoader along with the resolved artwork URL. A null
            // result is still marked done, so it ends in FallbackArt rather than an endless blank
            // box.
            val loaded = ImageLoader.load(ApiClient.artworkUrl(posterPath), targetWidth)
            value = ArtLoad(loaded, true)
        }
    val bitmap = state.bitmap
    // There are three outcomes. A bitmap is drawn cropped to fill the modifier's bounds. Done
    // without a bitmap shows FallbackArt. Anything else is still loading and shows a flat
    // SurfaceHigh box.
    when {
        bitmap != null ->
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = title,
                modifier = modifier,
                contentScale = ContentScale.Crop,
            )
        state.done -> FallbackArt(title = title, kind = kind, modifier = modifier)
        else -> Box(modifier = modifier.background(NightBloom.SurfaceHigh))
    }
}

/**
 * Artwork card with its title and optional subtitle below. The modifier goes to the FocusCard, not
 * to the outer Column, so anything callers set through it applies to the artwork card only. The
 * Column stays fixed at width.
 */
@Composable
fun PosterCard(
    title: String,
    subtitle: String?,
    posterPath: String?,
    kind: MediaKind,
    onClick: () -> Unit,
    width: Dp = 124.dp,
    aspect: CardAspect = CardAspect.POSTER,
    rating: Double? = null,
    progress: Float? = null,
    modifier: Modifier = Modifier,
) {
    // Card height comes from width and aspect. At the default 124dp width, POSTER gives 186dp,
    // WIDE gives 124 × 9 / 16 = 69.75dp and SQUARE gives 124dp.
    val height = when (aspect) {
        CardAspect.POSTER -> width * 1.5f
        CardAspect.WIDE -> width * 9f / 16f
        CardAspect.SQUARE -> width
    }
    Column(modifier = Modifier.width(width)) {
        // With a transparent borderColor no outline shows at rest; the focused border still uses
        // FocusCard's default glowColor.
        FocusCard(
            onClick = onClick,
            modifier = modifier,
            borderColor = Color.Transparent,
            containerColor = NightBloom.SurfaceHigh,
        ) {
            // A fixed-size box, so the image, rating badge and progress bar share the same bounds
            // whether or not artwork has loaded.
            Box(modifier = Modifier.size(width = width, height = height)) {
                PosterImage(
                    posterPath = posterPath,
                    title = title,
                    modifier = Modifier.fillMaxSize(),
                    kind = kind,
                )
                // Rating badge in the top-right corner, formatted to one decimal (8.46 shows as
                // 8.5). Formatting uses the default locale, so the decimal separator follows the
                // device setting.
                if (rating != null) {
                    Text(
                        text = "%.1f".format(rating),
                        style = NightBloom.Caption,
                        modifier =
                            Modifier.align(Alignment.TopEnd)
                                .padding(6.dp)
                                .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(4.dp))
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }
                // Progress bar along the bottom edge. The fraction is clamped, so 1.4 fills the
                // full width and -0.2 draws nothing.
                if (progress != null) {
                    Box(
                        modifier =
                            Modifier.align(Alignment.BottomStart)
                                .fillMaxWidth(progress.coerceIn(0f, 1f))
                                .height(3.dp)
                                .background(NightBloom.Accent),
                    )
                }
            }
        }
        // Title and subtitle are each held to one line with an ellipsis, so a card's caption is
        // never more than two lines tall.
        Column(modifier = Modifier.padding(start = 2.dp, top = 8.dp, end = 2.dp)) {
            Text(
                text = title,
                style = NightBloom.Body.copy(fontSize = 13.5.sp, fontWeight = androidx.compose.ui.text.font.FontWeight.Medium),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Null and empty subtitles both omit the second line instead of leaving a blank row.
            if (!subtitle.isNullOrEmpty()) {
                Text(text = subtitle, style = NightBloom.Caption, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/** Accent bar + section header. */
@Composable
fun RowHeader(title: String, startPadding: Dp = 48.dp) {
    // A 3×16dp accent bar and a 10dp gap come before the title. The 14dp bottom padding separates
    // the header from the content under it.
    Row(
        modifier = Modifier.padding(start = startPadding, bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(width = 3.dp, height = 16.dp).background(NightBloom.Accent, RoundedCornerShape(2.dp)))
        Spacer(Modifier.width(10.dp))
        Text(
            text = title,
            style = NightBloom.Body.copy(fontSize = 17.sp, fontWeight = FontWeight.SemiBold, letterSpacing = (-0.2).sp),
        )
    }
}

/**
 * Large bold screen title with 20dp of space below it.
 */
@Composable
fun PageTitle(text: String) {
    Text(
        text = text,
        style = NightBloom.TitleLarge.copy(fontSize = 26.sp, fontWeight = FontWeight.Bold),
        modifier = Modifier.padding(bottom = 20.dp),
    )
}

// ── Buttons ───────────────────────────────────────────────────────────

/** Accent button: accent outline and text, brighter accent with a glow when focused. */
@Composable
fun AccentButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    accentColor: Color = NightBloom.Accent,
) {
    // On focus the outline widens from 2dp to 3dp and turns AccentHover, and the Surface scales to
    // 1.05×. The glow is 16dp at 55% opacity of accentColor.
    val shape = RoundedCornerShape(8.dp)
    // accentColor only tints the focus glow. The outline and text always use the fixed accent
    // colours.
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(shape = shape),
        colors =
            ClickableSurfaceDefaults.colors(
                containerColor = NightBloom.Charcoal,
                contentColor = NightBloom.Accent,
                focusedContainerColor = NightBloom.CharcoalLit,
                focusedContentColor = NightBloom.AccentHover,
                pressedContainerColor = NightBloom.CharcoalLit,
                pressedContentColor = NightBloom.AccentHover,
            ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
        border =
            ClickableSurfaceDefaults.border(
                border = Border(BorderStroke(2.dp, NightBloom.Accent), shape = shape),
                focusedBorder = Border(BorderStroke(3.dp, NightBloom.AccentHover), shape = shape),
            ),
        glow =
            ClickableSurfaceDefaults.glow(
                focusedGlow = Glow(elevationColor = accentColor.copy(alpha = 0.55f), elevation = 16.dp),
            ),
    ) {
        // Optional 16dp leading icon with an 8dp gap; without an icon the text sits alone within
        // the same padding.
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(16.dp))
                Spacer(Modifier.width(8.dp))
            }
            Text(text = text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Quiet outline button. */
@Composable
fun QuietButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    accentColor: Color = NightBloom.Accent,
) {
    // Same frame as AccentButton, but with text in the plain text colour and a thinner AccentDim
    // outline at rest. Here accentColor drives both the 2.5dp focused border and the 12dp glow at
    // 40% opacity.
    val shape = RoundedCornerShape(8.dp)
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(shape = shape),
        colors =
            ClickableSurfaceDefaults.colors(
                containerColor = NightBloom.Charcoal,
                contentColor = NightBloom.Text,
                focusedContainerColor = NightBloom.CharcoalLit,
                focusedContentColor = NightBloom.Text,
                pressedContainerColor = NightBloom.CharcoalLit,
                pressedContentColor = NightBloom.Text,
            ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
        border =
            ClickableSurfaceDefaults.border(
                border = Border(BorderStroke(1.5.dp, NightBloom.AccentDim), shape = shape),
                focusedBorder = Border(BorderStroke(2.5.dp, accentColor), shape = shape),
            ),
        glow =
            ClickableSurfaceDefaults.glow(
                focusedGlow = Glow(elevationColor = accentColor.copy(alpha = 0.4f), elevation = 12.dp),
            ),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 11.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = NightBloom.Text)
                Spacer(Modifier.width(8.dp))
            }
            Text(text = text, color = NightBloom.Text, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * Translucent rounded panel. Background and border come before padding in the modifier chain, so
 * both cover the full 16dp-rounded area and the content is inset 28dp inside them.
 */
@Composable
fun GlassPanel(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(
        modifier = modifier
            .background(NightBloom.Surface.copy(alpha = 0.78f), RoundedCornerShape(16.dp))
            .border(1.dp, NightBloom.GlassBorder, RoundedCornerShape(16.dp))
            .padding(28.dp),
    ) {
        content()
    }
}

/** Surface chip at rest, accent ink + glow when focused. */
@Composable
fun SquinkButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Unlike the other buttons it has no icon slot and no colour parameter. Its text turns from
    // plain to AccentHover on focus, with a 14dp glow at 45% of the fixed accent.
    val shape = RoundedCornerShape(8.dp)
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(shape = shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = NightBloom.Charcoal,
            contentColor = NightBloom.Text,
            focusedContainerColor = NightBloom.CharcoalLit,
            focusedContentColor = NightBloom.AccentHover,
            pressedContainerColor = NightBloom.CharcoalLit,
            pressedContentColor = NightBloom.AccentHover,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
        border = ClickableSurfaceDefaults.border(
            border = Border(BorderStroke(1.5.dp, NightBloom.AccentDim), shape = shape),
            focusedBorder = Border(BorderStroke(2.5.dp, NightBloom.AccentHover), shape = shape),
        ),
        glow = ClickableSurfaceDefaults.glow(
            focusedGlow = Glow(elevationColor = NightBloom.Accent.copy(alpha = 0.45f), elevation = 14.dp),
        ),
    ) {
        Box(modifier = Modifier.padding(horizontal = 26.dp, vertical = 12.dp), contentAlignment = Alignment.Center) {
            Text(text = text, style = NightBloom.Body.copy(fontSize = 15.sp, fontWeight = FontWeight.Bold))
        }
    }
}

/**
 * Labelled single-line field. When isPassword is true, the bullet transformation replaces any
 * transformation passed in. The bullets keep the text length, so the identity offset mapping
 * leaves cursor and selection positions valid.
 */
@Composable
fun SquinkTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    isPassword: Boolean = false,
    options: KeyboardOptions = KeyboardOptions.Default,
    transformation: VisualTransformation = VisualTransformation.None,
) {
    Column(modifier = modifier) {
        Text(text = label, style = NightBloom.Caption, modifier = Modifier.padding(bottom = 6.dp))
        // The decoration box draws the rounded frame and padding, and innerTextField inside it is
        // the editable text.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = NightBloom.Body.copy(fontSize = 16.sp),
            keyboardOptions = options,
            singleLine = true,
            visualTransformation = if (isPassword) PasswordDots else transformation,
            cursorBrush = SolidColor(NightBloom.Accent),
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(NightBloom.Surface, RoundedCornerShape(8.dp))
                        .border(1.dp, NightBloom.GlassBorder, RoundedCornerShape(8.dp))
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                ) {
                    innerTextField()
                }
            },
        )
    }
}

/**
 * D-pad-safe text entry: a focusable card at rest. OK switches to an editable field;
 * DONE or back returns to the card.
 *
 * [showIcon] draws a leading search magnifier at rest.
 */
@Composable
fun TvSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    showIcon: Boolean = true,
) {
    // The editing flag is local, so the field starts as a card and returns to one whenever it
    // leaves composition and comes back.
    var editing by remember { mutableStateOf(false) }
    // Remembered so that the same requester is attached to the text field and used for the focus
    // request across recompositions.
    val focusRequester = remember { FocusRequester() }

    // At rest the field is only a FocusCard, so D-pad focus can pass over it without opening an
    // editor; clicking it sets editing.
    if (!editing) {
        FocusCard(
            onClick = { editing = true },
            modifier = modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            containerColor = NightBloom.Bg.copy(alpha = 0.6f),
            scale = 1f,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (showIcon) {
                    Icon(
                        imageVector = Icons.Outlined.Search,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = NightBloom.TextMuted,
                    )
                    Spacer(Modifier.width(10.dp))
                }
                // While the value is empty the label stands in as a muted placeholder; otherwise
                // the value shows on one line with an ellipsis.
                Text(
                    text = value.ifEmpty { label },
                    style =
                        NightBloom.Body.copy(
                            color = if (value.isEmpty()) NightBloom.TextMuted else NightBloom.Text,
                            fontSize = 15.sp,
                        ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    } else {
        // Focus the field as soon as it appears.
        LaunchedEffect(Unit) { requestFocusSafely(focusRequester, 90L) }
        // The back key should leave the editor, not navigate away from the screen.
        BackHandler { editing = false }
        // The Unit-keyed effect above runs again each time this branch enters composition, so
        // every switch into editing requests focus anew. Done on the keyboard and the back key
        // both clear editing, which removes this field and brings the card back.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = modifier.fillMaxWidth().focusRequester(focusRequester),
            textStyle = NightBloom.Body.copy(fontSize = 16.sp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { editing = false }),
            singleLine = true,
            cursorBrush = SolidColor(NightBloom.Accent),
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(NightBloom.Bg.copy(alpha = 0.6f), RoundedCornerShape(8.dp))
                        .border(1.dp, NightBloom.Accent, RoundedCornerShape(8.dp))
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                ) {
                    innerTextField()
                }
            },
        )
    }
}

/**
 * Fills the available space and centres a muted message in it.
 */
@Composable
fun CenteredMessage(text: String, modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text = text, style = NightBloom.Body.copy(color = NightBloom.TextMuted))
    }
}

/** Screen background: solid base, ambient backdrop and a darkening gradient under the content. */
@Composable
fun ScreenBackground(content: @Composable () -> Unit) {
    // Children stack in order: the solid Bg base, then the ambient backdrop, then the scrim, whose
    // opacity rises from 0.50 at the top to 0.92 at the bottom.
    Box(modifier = Modifier.fillMaxSize().background(NightBloom.Bg)) {
        AmbientBackdrop()
        // Darkening scrim over the backdrop.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    0.0f to NightBloom.Bg.copy(alpha = 0.50f),
                    0.5f to NightBloom.Bg.copy(alpha = 0.62f),
                    1.0f to NightBloom.Bg.copy(alpha = 0.92f),
                ),
            ),
        )
        // Content is composed last, so it always paints above the darkened backdrop.
        content()
    }
}
