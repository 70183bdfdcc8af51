package com.ixretec.squink.tv.screens

/**
 * `contentType` for the [idx]-th item of a lazy list (LazyListScope.items' contentType).
 */
internal class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Same bounds rule as the key: idx indexes items directly.
     */
    override fun invoke(idx: Int): Any? = contentType(items[idx])
}
