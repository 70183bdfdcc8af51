package com.ixretec.squink.tv.data

import java.util.HashMap

/**
 * Tiny in-memory cache so revisiting a screen can show data instantly.
 * Entries expire after [maxAgeMs] and are dropped when read after expiry.
 */
object MemCache {
    private data class Entry(val storedAt: Long, val value: Any)
    private val map = HashMap<String, Entry>()

    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, maxAgeMs: Long = 60_000): T? {
        val e = map[key] ?: return null
        /**
         * Expiry is checked only on read, so entries never read again stay in the map. Example:
         * put at 0, read at 60_001 with the default age returns null.
         */
        if (System.currentTimeMillis() - e.storedAt > maxAgeMs) { map.remove(key); return null }
        return e.value as? T
    }

    @Synchronized
    fun put(key: String, value: Any) {
        map[key] = Entry(System.currentTimeMillis(), value)
    }

    @Synchronized
    fun clear() = map.clear()
}
