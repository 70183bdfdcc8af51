/*
 * Click callback that, when invoked, passes the captured show's id and title to onOpenSeries.
 */
package com.ixretec.squink.tv.screens

import com.ixretec.squink.tv.data.SeriesItem

internal class SeriesClickHandler(
    private val onOpenSeries: (String, String) -> Unit,
    private val show: SeriesItem,
) : () -> Unit {
    override fun invoke() { onOpenSeries(show.id, show.title) }
}
