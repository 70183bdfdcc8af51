/*
 * Shows the photo library as a TV grid grouped by day, plus a dialog for slideshow and screensaver
 * settings. PhotosScreen loads the list once, from the in-memory cache or the API. groupByDay then
 * uses dayLabel to turn the list into ordered DayGroups, and each group becomes a full-width
 * header item followed by one grid item per photo. Focus memory goes through the caller's
 * focusMemory map via rememberListFocus under the "photos" key, and the remembered photo is
 * restored and scrolled into view once the grid appears. PhotoThumb draws each thumbnail and shows
 * a titled placeholder until a bitmap arrives.
 */
package com.ixretec.squink.tv.screens

import android.graphics.Bitmap
import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.focusGroup
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.ApiClient
import com.ixretec.squink.tv.data.ImageLoader
import com.ixretec.squink.tv.data.MemCache
import com.ixretec.squink.tv.data.PhotoItem
import com.ixretec.squink.tv.data.Prefs
import com.ixretec.squink.tv.ui.AccentButton
import com.ixretec.squink.tv.ui.CenteredMessage
import com.ixretec.squink.tv.ui.FocusCard
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.PageTitle
import com.ixretec.squink.tv.ui.QuietButton
import com.ixretec.squink.tv.ui.rememberListFocus

/**
 * Month names in calendar order, so month number n maps to index n - 1. Numbers outside 1 to 12
 * find no entry.
 */
private val MONTHS = listOf(
    "January", "February", "March", "April", "May", "June",
    "July", "August", "September", "October", "November", "December"
)

/**
 * Turns the leading year-month-day part of a timestamp into a label of day, month name and year.
 * Only the first 10 characters are read and split on hyphens. Month field 07 and day field 04 give
 * "4 July" followed by the year field as written, because parsing drops leading zeros. Null input,
 * a split other than three parts, an unparsable day or month, or a month out of range all give
 * "Undated". The year is not checked.
 */
private fun dayLabel(takenAt: String?): String {
    val key = takenAt?.take(10) ?: return "Undated"
    val p = key.split("-")
    if (p.size != 3) return "Undated"
    val m = p[1].toIntOrNull()?.let { MONTHS.getOrNull(it - 1) } ?: return "Undated"
    val d = p[2].toIntOrNull() ?: return "Undated"
    return "$d $m ${p[0]}"
}

/**
 * Buckets photos by day label in one pass. The linked map keeps groups in the order each label
 * first appears and keeps input order within a group. Photos that share a label land in one group
 * even when they are not adjacent, and all undated photos share one "Undated" group.
 */
private fun groupByDay(photos: List<PhotoItem>): List<DayGroup> {
    val map = LinkedHashMap<String, MutableList<PhotoItem>>()
    for (p in photos) map.getOrPut(dayLabel(p.takenAt)) { mutableListOf() }.add(p)
    return map.map { DayGroup(it.key, it.value) }
}

@Composable
fun PhotosScreen(
    focusMemory: MutableMap<String, String>,
    onViewPhoto: (startIndex: Int, photos: List<PhotoItem>) -> Unit,
    onStartSlideshow: () -> Unit,
) {
    // The state object itself is kept, not just the delegated value, so it can be handed to each
    // grid item.
    val photosState = remember { mutableStateOf<List<PhotoItem>>(emptyList()) }
    var photos by photosState
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var showSlideshowSettings by remember { mutableStateOf(false) }

    // Runs once when the screen enters composition. A cache hit fills the list and skips the
    // network. Otherwise the API result is cached for the next visit. On failure the error text
    // keeps at most 80 characters of the exception message. Loading is cleared in every path so
    // the branch below can leave the loading message.
    LaunchedEffect(Unit) {
        val cached = MemCache.get<List<PhotoItem>>("section:photos")
        if (cached != null) {
            photos = cached
            loading = false
            return@LaunchedEffect
        }
        loading = true
        try {
            photos = ApiClient.photos()
            MemCache.put("section:photos", photos)
        } catch (e: Exception) {
            error = "Couldn't load photos (${e.message?.take(80)})."
        } finally {
            loading = false
        }
    }

    when {
        // Order matters: loading wins over error, and error wins over an empty list, so a failed
        // load never shows the empty-library text.
        loading -> CenteredMessage("Loading photos…")
        error != null -> CenteredMessage(error ?: "")
        photos.isEmpty() -> CenteredMessage("No photos yet — add a Photos library on the server.")
        else -> {
            val gridState = rememberLazyGridState()
            val focus = rememberListFocus("photos", focusMemory)
            // Regrouped only when the photo list instance changes, not on every recomposition.
            val groups = remember(photos) { groupByDay(photos) }
            // Restore the remembered focus and grid scroll once the grid is shown. The day headers
            // take grid slots too, so the scroll goes to the photo's own slot, or to its day's
            // header when the photo starts the day.
            LaunchedEffect(groups) {
                // Mirrors the grid's item order: each group adds its header key, then its photo
                // ids. For example, group A with a1, a2 and group B with b1 give slots hA, a1, a2,
                // hB, b1 and ids a1, a2, b1.
                val slots = groups.flatMap { g -> listOf("header:${g.label}") + g.photos.map { it.id } }
                val ids = groups.flatMap { g -> g.photos.map { it.id } }
                focus.restore(ids) { i ->
                    val slot = slots.indexOf(ids[i])
                    // Every group starts with a header, so a photo's slot is at least 1 and slot -
                    // 1 is in range. In the example, restoring b1 at slot 4 scrolls to hB at slot
                    // 3, while a2 at slot 2 scrolls to itself.
                    gridState.scrollToItem(if (slots[slot - 1].startsWith("header:")) slot - 1 else slot)
                }
            }
            // A one-element array holds the last accepted vertical key time across recompositions,
            // and writing it triggers no recomposition.
            val lastVerticalMove = remember { longArrayOf(0L) }
            // Target for Up out of the grid; it is attached to the Play slideshow button.
            val slideshowFocus = remember { FocusRequester() }

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 48.dp, top = 40.dp, end = 48.dp),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    PageTitle("Photos")
                    Spacer(Modifier.width(14.dp))
                    // The weight pushes both buttons to the right end of the row.
                    Text(
                        "${photos.size} items",
                        style = NightBloom.Caption,
                        modifier = Modifier.weight(1f),
                    )
                    QuietButton("Slideshow settings", onClick = { showSlideshowSettings = true })
                    Spacer(Modifier.width(10.dp))
                    AccentButton("Play slideshow", onClick = onStartSlideshow, modifier = Modifier.focusRequester(slideshowFocus))
                }
                // Adaptive columns fit as many tiles of at least 104 dp as the width allows.
                LazyVerticalGrid(
                    state = gridState,
                    columns = GridCells.Adaptive(minSize = 104.dp),
                    contentPadding = PaddingValues(start = 0.dp, top = 10.dp, end = 0.dp, bottom = 48.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    modifier = Modifier
                        // Up out of the grid goes to the buttons above it: they lie outside the
                        // tiles' columns, so a plain focus search passes them for the top navigation.
                        .focusProperties { onExit = { if (requestedFocusDirection == FocusDirection.Up) slideshowFocus.requestFocus() } }
                        .focusGroup()
                        // Swallows vertical key presses that arrive within 90 ms of the previous one.
                        .onPreviewKeyEvent { event ->
                            if (event.type == KeyEventType.KeyDown &&
                                (event.key == Key.DirectionDown || event.key == Key.DirectionUp)
                            ) {
                                val now = SystemClock.uptimeMillis()
                                // Uptime is monotonic, so wall-clock changes do not affect the
                                // gap. Returning true consumes the key so focus stays put. Left,
                                // Right and key-up events are never throttled.
                                if (now - lastVerticalMove[0] < 90) return@onPreviewKeyEvent true
                                lastVerticalMove[0] = now
                            }
                            false
                        }
                ) {
                    for (g in groups) {
                        // Spanning the full line makes each day start on a new row. The key
                        // matches the header entries built for restoring focus.
                        item(key = "header:${g.label}", span = { GridItemSpan(maxLineSpan) }, contentType = "dayHeader") {
                            DayGroupHeader(g)
                        }
                        items(
                            g.photos.size,
                            key = photoGridKey({ it.id }, g.photos),
                            contentType = photoGridContentType({ "photoTile" }, g.photos),
                        ) { i ->
                            PhotoGridItem(g.photos, i, onViewPhoto, focus, photosState)
                        }
                    }
                }
            }

            if (showSlideshowSettings) {
                SlideshowSettingsDialog(onDismiss = { showSlideshowSettings = false })
            }
        }
    }
}

@Composable
private fun SlideshowSettingsDialog(onDismiss: () -> Unit) {
    // Kept as a state object so it can be handed to each option button, and the focus effect keys
    // on its value.
    val seconds = remember { mutableStateOf(Prefs.slideshowSeconds) }
    var saverMinutes by remember { mutableStateOf(Prefs.screensaverMinutes) }
    val firstFocus = remember { FocusRequester() }

    Dialog(onDismissRequest = onDismiss) {
        // This runs inside the dialog's own composition, so the requester is attached before focus
        // is requested; it runs again when the choice changes, so focus follows the new choice.
        LaunchedEffect(seconds.value) { requestSlideshowFocus(firstFocus) }
        Column(
            modifier = Modifier
                .width(560.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(NightBloom.SurfaceHigh)
                .padding(28.dp),
        ) {
            Text("Slideshow", style = NightBloom.TitleMedium.copy(fontSize = 19.sp))
            Spacer(Modifier.height(16.dp))
            Text("Seconds per photo", style = NightBloom.Caption)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val options = listOf(5, 8, 12, 20)
                // The option at index 0 takes the focus: the current choice, or the first option
                // when the saved value is not offered (such as the default 7).
                val focusAt = options.indexOf(seconds.value).coerceAtLeast(0)
                options.forEachIndexed { i, s ->
                    SlideshowOptionButton(seconds.value == s, s, i - focusAt, firstFocus, seconds)
                }
            }
            Spacer(Modifier.height(18.dp))
            Text("Start as screensaver when the TV sits idle", style = NightBloom.Caption)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // 0 minutes stands for Off.
                for (opt in listOf(0 to "Off", 2 to "2 min", 5 to "5 min", 10 to "10 min")) {
                    val (m, label) = opt
                    // The current choice is an accent button with a no-op click. Any other choice
                    // updates local state and Prefs at once, so Done has nothing to save for the
                    // screensaver.
                    if (saverMinutes == m) {
                        AccentButton(label, onClick = {})
                    } else {
                        QuietButton(label, onClick = {
                            saverMinutes = m
                            Prefs.screensaverMinutes = m
                        })
                    }
                }
            }
            Spacer(Modifier.height(20.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                QuietButton("Done", onClick = onDismiss)
            }
        }
    }
}

@Composable
internal fun PhotoTile(photo: PhotoItem, onClick: () -> Unit, modifier: Modifier) {
    FocusCard(onClick, modifier, shape = RoundedCornerShape(8.dp),
        containerColor = Color.Transparent) {
        Box(Modifier.fillMaxWidth().aspectRatio(1f), contentAlignment = Alignment.TopStart) {
            PhotoThumb(photo, Modifier.fillMaxSize(), targetWidth = 200)
            // Videos get a play badge in the bottom-left corner. The large corner radius makes the
            // 24 dp box a circle.
            if (photo.isVideo) {
                Box(
                    Modifier.align(Alignment.BottomStart).padding(6.dp).size(24.dp)
                        .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(999.dp)),
                    contentAlignment = Alignment.Center,
                ) { Icon(Icons.Filled.PlayArrow, null, Modifier.size(14.dp), tint = Color.White) }
            }
        }
    }
}

@Composable
fun PhotoThumb(photo: PhotoItem, modifier: Modifier = Modifier, targetWidth: Int = 200) {
    val path = photo.thumbPath
    // Reloads when the thumbnail path or the server base URL changes.
    val bitmap by produceState<Bitmap?>(
        null, path, ApiClient.baseUrl,
    ) {
        // A null or empty path leaves the value null, so the placeholder stays. targetWidth is not
        // a key, so changing only the width starts no new load.
        value = if (path.isNullOrEmpty()) null
        else ImageLoader.load(ApiClient.photoUrl(path), targetWidth)
    }
    // Copied to a local because a delegated property cannot be smart-cast after the null check.
    val b = bitmap
    if (b != null) {
        Image(
            bitmap = b.asImageBitmap(), contentDescription = photo.title,
            contentScale = ContentScale.Crop, modifier = modifier,
        )
    } else {
        Box(modifier.background(NightBloom.SurfaceHigh), contentAlignment = Alignment.Center) {
            Text(photo.title.take(18), style = NightBloom.Caption.copy(fontSize = 11.sp),
                modifier = Modifier.padding(6.dp))
        }
    }
}
