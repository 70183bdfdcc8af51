/*
 * Parses a queue snapshot and derives the playing entry and the remaining entries from its index.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

/** The live queue: current index + items. */
data class JukeboxState(val index: Int, val items: List<JukeboxEntry>) {
    val current: JukeboxEntry? get() = items.getOrNull(index)
    /**
     * With index 1 and four items, upNext is items 2 and 3. An index of -1 (missing) makes current
     * null and upNext the whole list.
     */
    val upNext: List<JukeboxEntry> get() = if (index >= 0) items.drop(index + 1) else items

    companion object {
        fun from(o: JSONObject): JukeboxState {
            val arr = o.optJSONArray("items")
            // Array elements that are not JSON objects are skipped.
            val items = if (arr == null) emptyList() else (0 until arr.length()).mapNotNull {
                arr.optJSONObject(it)?.let(JukeboxEntry::from)
            }
            return JukeboxState(o.optInt("index", -1), items)
        }
    }
}
