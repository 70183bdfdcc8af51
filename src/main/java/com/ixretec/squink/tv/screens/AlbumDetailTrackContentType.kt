package com.ixretec.squink.tv.screens

@Suppress("UNCHECKED_CAST")
class AlbumDetailTrackContentType(
    private val items: List<Any>,
) : Function1<Int, Any?> {

  /**
   * Every row reports the same type, and items is never read.
   */
  override fun invoke(index: Int): Any? = "trackRow"
}
