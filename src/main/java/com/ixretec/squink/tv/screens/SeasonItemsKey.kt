package com.ixretec.squink.tv.screens

/**
 * Calls the key function with the index and the item at it; the index must lie within items.
 */
internal class SeasonItemsKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        return key.invoke(p1, items.get(p1))
    }
}
