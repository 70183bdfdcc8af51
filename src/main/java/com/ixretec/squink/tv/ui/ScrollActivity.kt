package com.ixretec.squink.tv.ui

/**
 * Scroll coalescing: [bump] marks "the list is in motion" for [bump]'s `ms`
 * (1200 ms by default, never shortening an already later deadline); [isBusy]
 * reports whether that window is still open, so expensive work can wait until
 * the motion pauses.
 */
object ScrollActivity {
    @Volatile private var busyUntil = 0L
    fun bump(ms: Long = 1200L) {
        val until = System.currentTimeMillis() + ms
        // A bump at t=1000 sets 2200. A bump(200) at t=1500 gives 1700 and is ignored.
        if (until > busyUntil) busyUntil = until
    }
    fun isBusy(): Boolean = System.currentTimeMillis() < busyUntil
}
