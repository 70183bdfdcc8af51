/*
 * Builds JSONObjects inline and checks what the data classes' from() parsers make of them: ids
 * turn into strings, null-like or blank values become null or defaults, and missing keys are
 * filled from alternative ones.
 */
package com.ixretec.squink.tv.data

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test

/** The parsing rules of the server's JSON: fallback keys, defaults, ids as text. */
class DataParsingTest {
    private fun json(s: String) = JSONObject(s)

    @Test fun idsBecomeTextAndNullLikeValuesCollapse() {
        // A blank title becomes Untitled; null, the text "null", a non-numeric rating and a zero
        // height all become null.
        val m = MediaItem.from(json("""{"id":42,"title":" ","year":null,"rating":"x","height":0,"genres":"null"}"""))
        assertEquals("42", m.id)
        assertEquals("Untitled", m.title)
        assertNull(m.year)
        assertNull(m.rating)
        assertNull(m.heightPx)
        assertNull(m.genres)
        assertEquals(0.0, m.durationSeconds, 0.0)
    }

    @Test fun fallbackKeys() {
        // The bare number 3 in tracks is dropped, so only object entries become tracks.
        val a = AlbumItem.from(json("""{"id":7,"album_artist":"B","poster_path":"p","tracks":[{"id":1},3]}"""))
        assertEquals("B", a.artist)
        assertEquals("p", a.coverPath)
        assertEquals(listOf("1"), a.tracks.map { it.id })
        assertEquals("s", Episode.from(json("""{"still_path":"s"}""")).posterPath)
        assertEquals("Episode 0", Episode.from(json("{}")).displayTitle)
        assertEquals("kind", LibraryInfo.from(json("""{"id":1,"type":"kind"}""")).kind)
        val p = PhotoItem.from(json("""{"id":5,"file_url":"/f"}"""))
        assertEquals("/f", p.displayPath)
        assertFalse(p.isVideo)
    }

    @Test fun seasonsTakeNumbersObjectsOrPositions() {
        // Numbers stay as they are, objects give their season field, and other entries give their
        // 1-based position: {} at index 2 gives 3, and "x" gives 4.
        val s = SeriesItem.from(json("""{"id":1,"seasons":[3,{"season":2},{},"x"]}"""))
        assertEquals(listOf(3, 2, 3, 4), s.seasons)
    }

    @Test fun continueFractionAndDefaults() {
        // 45 is read as a percentage, giving 0.45, while 1.0 stays 1.0; media_type defaults to
        // movie.
        val c = ContinueItem.from(json("""{"media_id":9,"percent":45}"""))
        assertEquals("movie", c.mediaType)
        assertEquals("9", c.mediaId)
        assertEquals(0.45, c.fraction, 1e-9)
        assertEquals(1.0, ContinueItem.from(json("""{"percent":1.0}""")).fraction, 0.0)
    }

    @Test fun upNextFollowsTheIndex() {
        val items = JSONArray((1..4).map { JSONObject().put("entry_id", it) })
        // index 1 makes the second entry current and the later ones up next; with no index,
        // nothing is current and all four are up next.
        val playing = JukeboxState.from(JSONObject().put("index", 1).put("items", items))
        assertEquals(2L, playing.current?.entryId)
        assertEquals(listOf(3L, 4L), playing.upNext.map { it.entryId })
        val idle = JukeboxState.from(JSONObject().put("items", items))
        assertNull(idle.current)
        assertEquals(4, idle.upNext.size)
    }

    @Test fun adminStatusReadsItsAlternativeShapes() {
        val s = AdminStatus.from(json(
            """{"app_version":"2","encoder":{"name":"x264"},"library_counts":{"movies":3},"dataDir":"/d","tmdb":{"enabled":true}}"""))
        assertEquals("2", s.version)
        assertEquals("x264", s.encoder)
        assertEquals(listOf("movies" to 3L), s.counts)
        assertEquals(false, s.encoderIsGpu)
        assertEquals("/d", s.dataDir)
        assertEquals(true, s.tmdbEnabled)
    }
}
