package com.ixretec.squink.tv.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color

import com.ixretec.squink.tv.data.TrackItem
import com.ixretec.squink.tv.ui.FocusCard

@Suppress("UNCHECKED_CAST")
class AlbumDetailTrackRow(
    private val items: List<Any>,
    private val firstTrackFocus: FocusRequester,
    private val actionFor: MutableState<Any?>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

  override fun invoke(
    scope: LazyItemScope,
    index: Int,
    composer: Composer,
    changed: Int,
  ) {
    sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
    var dirty: Int = changed
    // If the caller hasn't settled whether scope changed, compare it here: 0x4 means changed, 0x2
    // means unchanged.
    if ((changed and 0x6) == 0) {
      dirty = dirty or (if (composer.changed(scope)) 0x4 else 0x2)
    }
    // Same for index: 0x20 means changed, 0x10 means unchanged.
    if ((changed and 0x30) == 0) {
      dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
    }
    // Skip only when both scope and index are known unchanged and the composer allows skipping.
    if ((dirty and 0x93) == 0x92 && composer.skipping) {
      composer.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(-1091073711, dirty, -1, "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)")
      }
      // Throws ClassCastException if an entry in items isn't a TrackItem.
      val item = items[index] as TrackItem
      composer.startReplaceGroup(1446235106)
      sourceInformation(composer, "C*1016@44244L39,1023@44691L1627,1015@44195L2123:MusicScreens.kt#d0lfng")
      val containerColor: Color = Color.Transparent
      val color: Color = Color.Transparent
      val base: Modifier = Modifier.fillMaxWidth()
      // Only the first track row gets the focus requester
      val modifier: Modifier = base.then(if (index == 0) {
        Modifier.focusRequester(firstTrackFocus)
      } else {
        Modifier
      })
      composer.startReplaceGroup(-230442435)
      sourceInformation(composer, "CC(remember):MusicScreens.kt#9igjgp")
      // The click action is rebuilt only when item changes, so it stays the same object across
      // recompositions.
      val itemChanged: Boolean = composer.changed(item)
      var rememberedValue: Any? = composer.rememberedValue()
      if (itemChanged || rememberedValue === Composer.Companion.Empty) {
        rememberedValue = AlbumDetailCardAction(item, actionFor)
        composer.updateRememberedValue(rememberedValue)
      }
      val onClick = rememberedValue as () -> Unit
      composer.endReplaceGroup()
      FocusCard(onClick, modifier, null, containerColor, color, 1.0f, 0L, 0.0f, rememberComposableLambda(1735194530, true, AlbumDetailCardContent(item), composer, 54), composer, 0x6036C00, 0xC4)
      composer.endReplaceGroup()
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
