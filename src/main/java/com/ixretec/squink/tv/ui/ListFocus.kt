package com.ixretec.squink.tv.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import kotlinx.coroutines.delay

/**
 * Focus engine for a remembered list + (optional) group memory. Grids/rows
 * attach [itemModifier] per item; the engine records the last-focused id into
 * [memory] (per list, plus the group above it), tracking user activity via
 * [ScrollActivity.bump], and [restore] scrolls to + focuses the remembered
 * item when coming back.
 *
 * Focus requests never throw and respect `ContentFocus` (they are left
 * pending while content may not take focus).
 */
class ListFocus(
    private val key: String,
    private val memory: MutableMap<String, String>,
    private val groupKey: String? = null,
) {
    /**
     * One requester per id, created on first use and kept, so every call for an id wires the same
     * requester.
     */
    private val requesters = mutableMapOf<String, FocusRequester>()

    /** Modifier for item [id]: wires its [FocusRequester] + remembers it on focus. */
    fun itemModifier(id: String): Modifier {
        val requester = requesters.getOrPut(id) { FocusRequester() }
        return Modifier
            .focusRequester(requester)
            .onFocusChanged { f ->
                if (f.isFocused) {
                    ScrollActivity.bump()
                    // The list remembers its item, and the group remembers which list last held
                    // focus.
                    memory[key] = id
                    groupKey?.let { memory[it] = key }
                }
            }
    }

    /**
     * Scroll to + focus the remembered item (or the first if none), via [scroll]
     * (the caller's positioning call). Returns false for an empty list, when
     * nothing is remembered and [fallbackToFirst] is off, or when the target
     * item has no requester.
     */
    suspend fun restore(
        ids: List<String>,
        fallbackToFirst: Boolean = true,
        scroll: suspend (Int) -> Unit = {},
    ): Boolean {
        if (ids.isEmpty()) return false
        // A remembered id no longer in ids is ignored, so the list falls back to its first item or
        // returns false.
        val target = memory[key]?.takeIf { it in ids }
            ?: if (fallbackToFirst) ids.first() else return false

        // Scroll failures are swallowed so the focus attempt still follows.
        runCatching { scroll(ids.indexOf(target).coerceAtLeast(0)) }
        // Let layout/placement settle before focus lands.
        delay(90)
        // This is null when the target's itemModifier was never built.
        val requester = requesters[target]
        // Request focus now only when content may take focus; otherwise it stays pending.
        ContentFocus.setPending({ requester != null && runCatching { requester.requestFocus() }.isSuccess })
        if (ContentFocus.contentMayTakeFocus) runCatching { requester?.requestFocus() }
        // True means only that a requester exists. Focus may still be pending or may have failed.
        return requester != null
    }

    /** The list's own requester, for a list that focuses one fixed slot rather than an id. */
    val requester = FocusRequester()

    /** Modifier for that fixed slot: marks activity and remembers this list in its group. */
    val modifier: Modifier = Modifier.onFocusChanged { f ->
        if (f.isFocused) {
            ScrollActivity.bump()
            groupKey?.let { memory[it] = key }
        }
    }

    /** The id last reported through [onFocused] (initially the remembered one), as state. */
    private var focusedId by mutableStateOf(memory[key])

    /** True when [id] is the item this list last saw focused. */
    fun isFocused(id: String): Boolean = focusedId == id

    /** For items that report focus themselves: records [id] as [itemModifier] does. */
    fun onFocused(id: String) {
        ScrollActivity.bump()
        focusedId = id
        memory[key] = id
        groupKey?.let { memory[it] = key }
    }
}
