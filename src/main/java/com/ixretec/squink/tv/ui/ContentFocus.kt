package com.ixretec.squink.tv.ui

// Nav/content focus handoff between the navigation rail and the content area.
object ContentFocus {
    // Re-focuses the remembered content slot; null when there is nothing to return to.
    @Volatile var pending: (() -> Boolean)? = null

    // Time until which following focus onto the nav is suppressed.
    @Volatile private var suppressUntil = 0L

    // Whether the nav currently holds focus.
    @Volatile var navHasFocus = false

    /**
     * Returns false when nothing is pending; otherwise returns the callback's own result.
     */
    fun enterContent(): Boolean = pending?.invoke() ?: false

    // Extends the nav-follow suppression window; never shortens it.
    fun suppressNavFollow(ms: Long = 800L) {
        val until = System.currentTimeMillis() + ms
        // A call with 800 at t=0, then 200 at t=300, keeps the deadline at 800.
        if (until > suppressUntil) suppressUntil = until
    }

    /**
     * This turns false on its own once the deadline passes. No reset call exists.
     */
    val navFollowSuppressed: Boolean get() = System.currentTimeMillis() < suppressUntil

    // Time until which content is allowed to take focus even while the nav has it.
    @Volatile private var forceUntil = 0L

    // Extends the forced-content-focus window; never shortens it.
    fun forceContentFocus(ms: Long = 2500L) {
        val until = System.currentTimeMillis() + ms
        if (until > forceUntil) forceUntil = until
    }

    val forcingContentFocus: Boolean get() = System.currentTimeMillis() < forceUntil

    // Content may take focus when the nav doesn't hold it, or while a force window is active.
    val contentMayTakeFocus: Boolean get() = !navHasFocus || forcingContentFocus
}
