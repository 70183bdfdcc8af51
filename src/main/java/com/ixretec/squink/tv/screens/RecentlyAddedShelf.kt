/*
 * Builds the recently-added shelves for a TV home screen: a titled, horizontally scrolling row of
 * series poster cards, and album cards added into a lazy list that the caller owns. The series row
 * takes its scroll state and list holder from the caller, so scroll position and data outlive this
 * composable. Each card gets its focus wiring from the ListFocus it is passed, and each album is
 * drawn by AlbumCardItem.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.ixretec.squink.tv.data.AlbumItem
import com.ixretec.squink.tv.data.SeriesItem
import com.ixretec.squink.tv.ui.CardAspect
import com.ixretec.squink.tv.ui.ListFocus
import com.ixretec.squink.tv.ui.MediaKind
import com.ixretec.squink.tv.ui.PosterCard
import com.ixretec.squink.tv.ui.RowHeader

@Composable
internal fun LazyItemScope.RecentlyAddedShelf(
    tvState: LazyListState,
    series: MutableState<List<SeriesItem>>,
    tvFocus: ListFocus,
    onOpenSeries: (String, String) -> Unit,
) {
    Column(
        modifier = Modifier.padding(top = 34.dp),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        RowHeader("Recently Added Shows")

        // Horizontal content padding insets the first and last cards without clipping them while
        // scrolling, and spacedBy puts 16dp only between cards, not at the ends.
        LazyRow(
            state = tvState,
            contentPadding = PaddingValues(horizontal = 48.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Reading the state once here makes the count, key and content all index the same list
            // snapshot, and a new list value reruns this block.
            val shows = series.value
            items(
                shows.size,
                key = SeriesRowKey({ it.id }, shows),
                contentType = SeriesRowContentType({ "posterCard" }, shows),
            ) { i ->
                // Each card registers with the row's focus tracker under its id.
                with(SeriesItemContent(shows, onOpenSeries, tvFocus)) { Content(i) }
            }
        }
    }
}

// Album shelf cards: square music posters, subtitled with the year or, failing that, the artist.
internal fun LazyListScope.recentAlbumItems(
    albums: List<AlbumItem>,
    alFocus: ListFocus,
    onOpenAlbum: (String, String) -> Unit,
) {
    // Keying by album id makes focus and item state follow an album when the list reorders, and
    // Compose requires these ids to be unique within the list.
    items(
        albums,
        key = { it.id },
        contentType = { "posterCard" },
    ) { album -> AlbumCardItem(album, alFocus, onOpenAlbum) }
}

/** One album card: a square music poster that opens the album. */
@Composable
internal fun AlbumCardItem(album: AlbumItem, alFocus: ListFocus, onOpenAlbum: (String, String) -> Unit) {
    // Subtitle example: a year of 2019 shows "2019", and a null year falls back to the artist
    // name.
    PosterCard(
        title = album.title,
        subtitle = album.year?.toString() ?: album.artist,
        posterPath = album.coverPath,
        kind = MediaKind.MUSIC,
        onClick = { onOpenAlbum(album.id, album.title) },
        aspect = CardAspect.SQUARE,
        modifier = alFocus.itemModifier(album.id),
    )
}
