/*
 * Returns null as the content type for every season item, so all of them share one type.
 */
package com.ixretec.squink.tv.screens

internal class SeasonItemsContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val season: Any? = items.get(index)
        return null
    }
}
