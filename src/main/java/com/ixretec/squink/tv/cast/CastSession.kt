package com.ixretec.squink.tv.cast

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import org.json.JSONObject

/**
 * Live cast session: an image or video shown on the TV, with remote
 * annotations collected in `strokes`.
 *   - stroke operations add to, undo or clear `strokes`,
 *   - `end` deactivates the session and clears the media, id and strokes.
 */
object CastSession {

    /** A drawn annotation stroke. */
    data class Stroke(
        val id: Int,
        val color: Color,
        val width: Float,
        val points: List<Offset>,
    )

    /**
     * Null makes accepts() take every signal, as does any signal sent without an id.
     */
    var castId: String? = null
        private set
    var active by mutableStateOf(false)
        private set
    var imageUrl: String? by mutableStateOf(null)
        private set

    /** "image" or "video" — the kind of media currently being cast/displayed. */
    var mediaKind: String by mutableStateOf("image")
        private set
    val isVideo: Boolean get() = mediaKind == "video"

    private val _strokes = mutableStateListOf<Stroke>()
    val strokes: SnapshotStateList<Stroke> get() = _strokes

    /** True when a cast signal targets this session (broadcast if no id). */
    fun accepts(id: String?): Boolean = id == null || castId == null || id == castId

    fun start(url: String, id: String?, kind: String = "image") {
        castId = id
        imageUrl = url
        // Trust the sender's kind when given; otherwise sniff the URL extension.
        mediaKind = if (kind == "video") "video"
        else if (url.substringAfterLast('.', "").lowercase() in VIDEO_EXT) "video"
        else "image"
        // Strokes are cleared before active turns true, so a new cast never shows the previous
        // cast's annotations.
        _strokes.clear()
        active = true
    }

    // ---- Live annotations --------------------------------------------------

    fun addStroke(o: JSONObject?) {
        o ?: return
        val pts = o.optJSONArray("points") ?: return
        val points = ArrayList<Offset>(pts.length())
        for (i in 0 until pts.length()) {
            val p = pts.optJSONArray(i) ?: continue
            points.add(Offset(p.optDouble(0, 0.0).toFloat(), p.optDouble(1, 0.0).toFloat()))
        }
        // Point entries that are not arrays are skipped and missing coordinates become 0; a stroke
        // left with no points is dropped.
        if (points.isEmpty()) return
        val color = try {
            Color(android.graphics.Color.parseColor(o.optString("color", "#FFD84D")))
        } catch (e: Exception) {
            Color(0xFFFFD84D)
        }
        // Width is clamped to 0.001..0.2, so 0.5 arrives as 0.2; without an id, the fourth stroke
        // gets 4.
        _strokes += Stroke(
            id = o.optInt("id", _strokes.size + 1),
            color = color,
            width = o.optDouble("width", 0.012).toFloat().coerceIn(0.001f, 0.2f),
            points = points,
        )
    }

    fun undo() {
        if (_strokes.isNotEmpty()) _strokes.removeAt(_strokes.lastIndex)
    }

    fun clear() { _strokes.clear() }

    fun end() {
        active = false
        imageUrl = null
        castId = null
        _strokes.clear()
    }

    private val VIDEO_EXT = setOf("mp4", "mov", "m4v")
}
