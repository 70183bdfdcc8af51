package com.ixretec.squink.tv.screens

@Suppress("UNCHECKED_CAST")
class AlbumDetailTrackKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {

  /**
   * Passes the item at index to key. An out-of-range index throws.
   */
  override fun invoke(index: Int): Any? = key.invoke(index, items.get(index))
}
