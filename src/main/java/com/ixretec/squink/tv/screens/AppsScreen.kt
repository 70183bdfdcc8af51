/*
 * Loads the installed streaming apps once, off the main thread, then shows a loading message, an
 * empty-state message or a grid of cards that launch the chosen app. AppsScreen keeps the list in
 * remembered state that a LaunchedEffect fills, and AppCard draws one tile, sizing the bitmap
 * differently for wide banners and for icons.
 */
package com.ixretec.squink.tv.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.InstalledApps
import com.ixretec.squink.tv.data.TvApp
import com.ixretec.squink.tv.ui.CenteredMessage
import com.ixretec.squink.tv.ui.FocusCard
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.PageTitle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A grid of the installed streaming apps — logo cards that launch the app. */
@Composable
fun AppsScreen() {
  val context = LocalContext.current.applicationContext
  // null = still loading; an empty list is a real (valid) result.
  var apps by remember { mutableStateOf<List<TvApp>?>(null) }
  // Keyed on Unit, so the load runs once while the screen stays composed; leaving and returning
  // resets the remembered state and loads again.
  LaunchedEffect(Unit) {
    // The lookup runs on the IO dispatcher, and the result is assigned back in the effect's
    // coroutine, which triggers recomposition.
    apps = withContext(Dispatchers.IO) { InstalledApps.streamingApps(context) }
  }

  Column(
    Modifier
      .fillMaxSize()
      .padding(start = 48.dp, end = 48.dp, top = 40.dp),
  ) {
    PageTitle("Apps")
    // Binding the delegated var to a local val lets the non-null branch smart-cast it to a list.
    when (val list = apps) {
      null -> CenteredMessage("Loading…")
      else -> if (list.isEmpty()) {
        CenteredMessage("None of the usual streaming apps are installed on this TV.")
      } else {
        // Adaptive columns fit as many 220dp-minimum tracks as the width allows: with 864dp
        // available and 18dp spacing, (864+18)/(220+18) gives 3 columns.
        LazyVerticalGrid(
          columns = GridCells.Adaptive(220.dp),
          contentPadding = PaddingValues(top = 4.dp, bottom = 48.dp),
          verticalArrangement = Arrangement.spacedBy(22.dp),
          horizontalArrangement = Arrangement.spacedBy(18.dp),
        ) {
          // Keys must be unique, so two entries with the same package name would make the grid
          // throw; stable keys keep focus on the same app across updates.
          items(
            list,
            key = { it.packageName },
            contentType = { "appCard" },
          ) { app ->
            AppCard(app) { InstalledApps.launch(context, app.packageName) }
          }
        }
      }
    }
  }
}

/**
 * A single app tile: the focusable surface shows just the logo (the label text as a fallback if the
 * app has no banner); the app name sits BELOW the card.
 */
@Composable
private fun AppCard(app: TvApp, onClick: () -> Unit) {
  Column {
    FocusCard(
      onClick = onClick,
      shape = RoundedCornerShape(10.dp),
      containerColor = NightBloom.SurfaceHigh,
    ) {
      Box(
        Modifier.width(220.dp).height(124.dp),
        contentAlignment = Alignment.Center,
      ) {
        val banner = app.banner
        if (banner != null) {
          // A banner fills the 220×124 box and is cropped, while a plain icon is fitted into 64dp
          // at the centre.
          Image(
            bitmap = banner.asImageBitmap(),
            contentDescription = app.label,
            modifier = if (app.isBanner) Modifier.fillMaxSize() else Modifier.size(64.dp),
            contentScale = if (app.isBanner) ContentScale.Crop else ContentScale.Fit,
          )
        } else {
          // The label is cut to 16 characters so it stays inside the tile.
          Text(
            app.label.take(16),
            style = NightBloom.Body,
          )
        }
      }
    }
    // The caption width matches the card, so long names end in an ellipsis at the card's edge.
    Text(
      app.label,
      style = NightBloom.Caption.copy(fontSize = 12.sp),
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
      modifier = Modifier.padding(top = 6.dp).width(220.dp),
    )
  }
}
