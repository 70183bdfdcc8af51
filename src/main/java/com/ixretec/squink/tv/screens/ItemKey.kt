package com.ixretec.squink.tv.screens

/**
 * `key` for the [idx]-th item of a lazy list (LazyListScope.items' key).
 */
internal class ItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * idx must lie in 0 until items.size, or indexing throws.
     */
    override fun invoke(idx: Int): Any? = key(items[idx])
}
