/*
 * Draws the TV app's top navigation bar and turns remote-control focus movement into navigation.
 * TopNav keeps the tab that currently holds focus in local state, and each NavTabItem reports
 * focus into it. A LaunchedEffect keyed on that state waits out the debounce before calling
 * onFocusNavigate, while clicks call onClickNavigate at once. Shared flags on ContentFocus connect
 * the bar to the content below: the row writes navHasFocus, the effect reads navFollowSuppressed,
 * and DirectionDown on a tab calls enterContent.
 */
package com.ixretec.squink.tv.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Icon
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import com.ixretec.squink.tv.R
import kotlinx.coroutines.delay

/**
 * Fixed height of the bar's row; it is public, so code outside this file can read it.
 */
val TopNavHeight = 60.dp

/**
 * Example: stepping across three tabs 150 ms apart restarts the effect on each step, so only the
 * last tab navigates, once it has stayed focused for 200 ms.
 */
private const val FOCUS_NAV_DEBOUNCE_MS = 200L

/**
 * Top navigation row: brand mark, one tab per [NavTab], and a trailing
 * avatar button.
 *
 * Focusing a tab navigates to it after `FOCUS_NAV_DEBOUNCE_MS` if it is
 * still focused, unless [ContentFocus.navFollowSuppressed] is set.
 */
@Composable
fun TopNav(
    active: NavTab,
    username: String?,
    onFocusNavigate: (NavTab) -> Unit,
    onClickNavigate: (NavTab) -> Unit,
    onExit: () -> Unit = {},
) {
    // Null whenever no tab in the row is focused. A tab's onFocus sets it, and the row's
    // onFocusChanged clears it. Each change restarts the LaunchedEffect below, which cancels any
    // pending delay.
    var focusedTab by remember { mutableStateOf<NavTab?>(null) }
    // Attached only to the active tab's modifier and returned by the row's focusProperties enter
    // block, so both ends refer to the same requester across recompositions.
    val requester = remember { FocusRequester() }

    // Debounce the focused-tab → onFocusNavigate path so moving quickly
    // across tabs only navigates once focus settles.
    LaunchedEffect(focusedTab) {
        // A null key means focus has left the row. The effect then ends without navigating, and
        // because the key changed, any earlier pending navigation was already cancelled.
        val candidate = focusedTab ?: return@LaunchedEffect
        delay(FOCUS_NAV_DEBOUNCE_MS)
        // Checked after the delay, so suppression that is set during the 200 ms wait still blocks
        // navigation.
        if (ContentFocus.navFollowSuppressed) return@LaunchedEffect
        // Skips navigating to the route that is already active. It also rechecks that the row
        // still holds focus after the wait. Example: active is A and B stays focused for 200 ms
        // inside the row, so onFocusNavigate(B) runs once.
        if (candidate != active && ContentFocus.navHasFocus) {
            onFocusNavigate(candidate)
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // onFocusChanged is placed before focusGroup, so its hasFocus reflects any focused child
        // in the row, not just the row itself.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(TopNavHeight)
                .background(NightBloom.Surface)
                // Track whether the nav row holds focus; clear the focused
                // tab when focus leaves it.
                .onFocusChanged { focusState ->
                    ContentFocus.navHasFocus = focusState.hasFocus
                    // Clearing here also restarts the debounce effect with a null key, which drops
                    // a navigation that has not fired yet.
                    if (!focusState.hasFocus) {
                        focusedTab = null
                    }
                }
                // Focus entering the row lands on the active tab.
                .focusProperties { enter = { requester } }
                .focusGroup()
                .padding(horizontal = 24.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The mark has a null contentDescription, so accessibility services skip it; the
            // wordmark next to it carries the spoken name.
            Image(
                painter = painterResource(R.drawable.squink_mark),
                contentDescription = null,
                modifier = Modifier.size(34.dp),
            )
            Spacer(Modifier.width(10.dp))
            Image(
                painter = painterResource(R.drawable.wordmark),
                contentDescription = "SQUINK",
                modifier = Modifier.height(24.dp),
            )
            Spacer(Modifier.width(8.dp))
            // 6dp accent dot, offset 3dp down.
            Box(
                modifier = Modifier
                    .padding(top = 3.dp)
                    .size(6.dp)
                    .background(NightBloom.Accent, CircleShape),
            )
            // Gap between the brand group and the first tab.
            Spacer(Modifier.width(28.dp))

            // Nav tabs.
            NavTab.entries.forEach { tab ->
                val isActive = tab == active
                // Tabs are laid out in the declaration order of NavTab.entries.
                NavTabItem(
                    tab = tab,
                    isActive = isActive,
                    // The active pill is hidden while any tab has focus.
                    anyFocused = focusedTab != null,
                    onFocus = { focusedTab = tab },
                    onClick = { onClickNavigate(tab) },
                    // Only the active tab holds `requester`, so focus
                    // entering the row lands on the current route.
                    modifier = if (isActive) Modifier.focusRequester(requester) else Modifier,
                )
                // Added after every tab, including the last one.
                Spacer(Modifier.width(6.dp))
            }

            // Takes all remaining width, which pushes the avatar button to the far end of the row.
            Spacer(Modifier.weight(1f))

            // Trailing avatar button showing the username's initial.
            androidx.tv.material3.Surface(
                onClick = onExit,
                shape = androidx.tv.material3.ClickableSurfaceDefaults.shape(shape = CircleShape),
                colors = androidx.tv.material3.ClickableSurfaceDefaults.colors(
                    containerColor = NightBloom.SurfaceHigh,
                    contentColor = NightBloom.Text,
                    focusedContainerColor = NightBloom.Charcoal,
                    focusedContentColor = NightBloom.AccentHover,
                    pressedContainerColor = NightBloom.Charcoal,
                    pressedContentColor = NightBloom.AccentHover,
                ),
                scale = androidx.tv.material3.ClickableSurfaceDefaults.scale(
                    focusedScale = 1.1f,
                ),
                border = androidx.tv.material3.ClickableSurfaceDefaults.border(
                    border = androidx.tv.material3.Border(
                        border = BorderStroke(0.dp, Color.Transparent),
                        shape = CircleShape,
                    ),
                    focusedBorder = androidx.tv.material3.Border(
                        border = BorderStroke(2.dp, NightBloom.Accent),
                        shape = CircleShape,
                    ),
                ),
            ) {
                // Fixed 30dp circle inside the Surface. The Surface scales it to 1.1 and draws a
                // 2dp accent ring on focus.
                Box(
                    modifier = Modifier.size(30.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // '?' when the username is null or empty.
                    val initial = username?.firstOrNull()?.uppercaseChar() ?: '?'
                    // Example: username "alice" shows "A".
                    Text(
                        text = initial.toString(),
                        style = NightBloom.Body.copy(fontSize = 13.sp, fontWeight = FontWeight.SemiBold),
                    )
                }
            }
        }
    }
}

/**
 * Draws one pill-shaped tab. Its look depends on three inputs: isActive, the row-wide anyFocused
 * flag, and its own focus state.
 */
@Composable
private fun NavTabItem(
    tab: NavTab,
    isActive: Boolean,
    anyFocused: Boolean,
    onFocus: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // This tab's own focus state, used only for icon and text colors. It is separate from TopNav's
    // focusedTab, which drives navigation.
    var focused by remember { mutableStateOf(false) }
    // Show the active pill only while no tab in TopNav has focus.
    val showActivePill = isActive && !anyFocused
    // One shape is shared by the surface and both borders, so the outline always matches the fill.
    val pillShape = RoundedCornerShape(18.dp)

    // DirectionDown on a tab hands focus to the content via
    // `ContentFocus.enterContent()`, which decides whether the key is consumed.
    Surface(
        onClick = onClick,
        modifier = modifier
            .onFocusChanged { fs ->
                focused = fs.isFocused
                // Only gaining focus is reported upward. Losing focus is handled by the row-level
                // onFocusChanged, which resets focusedTab to null.
                if (fs.isFocused) onFocus()
            }
            .onKeyEvent { event ->
                when {
                    // Only KeyDown of DirectionDown is intercepted. Its result is the return value
                    // of enterContent. KeyUp and every other key return false, so left/right moves
                    // between tabs and the Surface's own click handling are left alone.
                    event.type == KeyEventType.KeyDown && event.key == Key.DirectionDown ->
                        ContentFocus.enterContent()
                    else -> false
                }
            },
        shape = ClickableSurfaceDefaults.shape(shape = pillShape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (showActivePill) NightBloom.Charcoal else Color.Transparent,
            contentColor = NightBloom.Text,
            focusedContainerColor = NightBloom.CharcoalLit,
            focusedContentColor = NightBloom.Text,
            pressedContainerColor = NightBloom.CharcoalLit,
            pressedContentColor = NightBloom.Text,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
        // Active pill carries a 2dp accent ring; focus shows a 2dp
        // AccentHover ring; otherwise the border is transparent.
        border = ClickableSurfaceDefaults.border(
            border = androidx.tv.material3.Border(
                border = BorderStroke(
                    width = if (showActivePill) 2.dp else 0.dp,
                    color = if (showActivePill) NightBloom.Accent else Color.Transparent,
                ),
                shape = pillShape,
            ),
            focusedBorder = androidx.tv.material3.Border(
                border = BorderStroke(width = 2.dp, color = NightBloom.AccentHover),
                shape = pillShape,
            ),
        ),
    ) {
        // Inner padding sets the pill's size around the icon and label.
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // An active pill and focus both give a accent icon; only an idle tab uses TextMuted.
            Icon(
                imageVector = tab.icon,
                contentDescription = tab.label,
                modifier = Modifier.size(16.dp),
                tint = if (showActivePill) NightBloom.Accent
                       else if (focused) NightBloom.Accent
                       else NightBloom.TextMuted,
            )
            Spacer(Modifier.width(8.dp))
            // Label colors follow the same priority as the icon. Example: the active tab while
            // another tab is focused has showActivePill false and focused false, so it turns
            // TextMuted.
            Text(
                text = tab.label,
                maxLines = 1,
                style = NightBloom.Body.copy(
                    fontSize = 13.5.sp,
                    fontWeight = FontWeight.Medium,
                    color = if (showActivePill) NightBloom.AccentHover
                            else if (focused) NightBloom.Text
                            else NightBloom.TextMuted,
                ),
            )
        }
    }
}
