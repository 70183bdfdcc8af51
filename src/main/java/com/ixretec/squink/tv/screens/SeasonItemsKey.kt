/*
 * Passes index and items[index] to key, so the lazy row gets an index-only key lambda.
 */
package com.ixretec.squink.tv.screens

internal class SeasonItemsKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items.get(index))
    }
}
