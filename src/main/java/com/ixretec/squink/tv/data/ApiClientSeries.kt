/*
 * Holds a function reference that turns a JSON object into a SeriesItem.
 */
package com.ixretec.squink.tv.data

import org.json.JSONObject

private val series: (JSONObject) -> SeriesItem = SeriesItem::from
