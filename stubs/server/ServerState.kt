// Stands in for the media server the TV app talks to (its library catalogue and its live state:
// users and tokens, saved progress, the jukebox queue, playlists, settings, scans, HLS sessions and
// the remote-control players). See Server.kt for the HTTP and WebSocket side.
package com.ixretec.squink.server

import java.io.File
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject

/**
 * A library folder's `catalogue.json`, as read. Items keep the snake_case fields the app parses and
 * are served as they stand, less the server's own keys: `file` (the media or photo file, relative to
 * the folder), `added` (a date for `sort=added`), `stream` (stream info: `mode`, `audio_tracks`,
 * `subtitle_tracks`, each subtitle may name a `.vtt` `file`), `thumb` (a photo's thumbnail file) and
 * a user's `password`. Series hold `seasons[]` of `{season_number, episodes[]}`; albums hold `tracks[]`.
 */
class Catalogue(val folder: File) {
    private val root = Json.parseToJsonElement(File(folder, "catalogue.json").readText()).jsonObject

    /** Passed through by the admin status: `version`, `encoder`, `tmdb_enabled`, ... */
    val server: JsonObject = root.obj("server")
    val users = root.list("users")
    val settings: JsonObject = root.obj("settings")
    val libraries = root.list("libraries")
    val movies = root.list("movies")
    val series = root.list("series")
    val albums = root.list("albums")
    val photos = root.list("photos")

    class EpisodeRef(val series: JsonObject, val season: Int, val episode: JsonObject)
    class TrackRef(val album: JsonObject, val track: JsonObject)

    val episodes: List<EpisodeRef> = series.flatMap { s ->
        s.list("seasons").flatMap { season -> season.list("episodes").map { EpisodeRef(s, season.int("season_number") ?: 1, it) } }
    }
    val tracks: List<TrackRef> = albums.flatMap { a -> a.list("tracks").map { TrackRef(a, it) } }

    fun movie(id: String) = movies.find { it.id == id }
    fun series(id: String) = series.find { it.id == id }
    fun album(id: String) = albums.find { it.id == id }
    fun photo(id: String) = photos.find { it.id == id }
    fun episode(id: String) = episodes.find { it.episode.id == id }
    fun track(id: String) = tracks.find { it.track.id == id }

    /** The playable item behind a stream kind and id. */
    fun item(kind: String, id: String): JsonObject? = when (kind) {
        "movie" -> movie(id)
        "episode" -> episode(id)?.episode
        "track" -> track(id)?.track
        else -> null
    }

    /** A file the catalogue names, if it lies inside the folder and exists. */
    fun file(path: String?): File? {
        if (path.isNullOrEmpty()) return null
        val f = File(folder, path).canonicalFile
        return f.takeIf { it.isFile && it.path.startsWith(folder.canonicalPath + File.separator) }
    }

    val counts: Map<String, Int>
        get() = mapOf("movies" to movies.size, "series" to series.size, "episodes" to episodes.size,
            "albums" to albums.size, "tracks" to tracks.size)
}

/** The server's state, read by tests through [RunningServer.state]. Collections come back as copies. */
class ServerState(val folder: File, val host: String) {

    data class User(val username: String, val admin: Boolean)
    data class Progress(val user: String, val mediaType: String, val mediaId: String, val positionSeconds: Double,
                        val durationSeconds: Double, val watched: Boolean, val seq: Long)
    data class QueueEntry(val entryId: Long, val trackId: String)
    data class Playlist(val id: Long, val name: String, val trackIds: List<String>)
    data class HlsSession(val sessionId: String, val kind: String, val id: String, val audio: Int, val burnSubtitle: Int)

    @Volatile var catalogue = Catalogue(folder)
        private set
    @Volatile var port = 0
        internal set

    private val _tokens = mutableMapOf<String, User>()
    private val _progress = mutableListOf<Progress>()
    private val _queue = mutableListOf<QueueEntry>()
    private val _playlists = mutableListOf<Playlist>()
    private val _settings = linkedMapOf<String, String>().apply { catalogue.settings.forEach { (k, v) -> put(k, v.text ?: v.toString()) } }
    private val _scans = mutableListOf<String>()
    private val _hlsStarted = mutableListOf<HlsSession>()
    private val _hlsStopped = mutableListOf<String>()
    private val _players = mutableListOf<String>()
    private val _controllers = mutableListOf<String>()
    private var nextId = 1L

    @get:Synchronized val tokens: Map<String, User> get() = _tokens.toMap()
    @get:Synchronized val progress: List<Progress> get() = _progress.toList()
    @get:Synchronized val queue: List<QueueEntry> get() = _queue.toList()
    /** The queue position now playing; -1 for none. */
    @Volatile var queueIndex = -1
        private set
    @get:Synchronized val playlists: List<Playlist> get() = _playlists.toList()
    @get:Synchronized val settings: Map<String, String> get() = _settings.toMap()
    /** One entry per scan: a library id, or "all" for a rescan of every library. */
    @get:Synchronized val scans: List<String> get() = _scans.toList()
    @get:Synchronized val hlsStarted: List<HlsSession> get() = _hlsStarted.toList()
    @get:Synchronized val hlsStopped: List<String> get() = _hlsStopped.toList()
    /** Names of the players (the TV app) and controllers joined on /ws/remote now. */
    @get:Synchronized val players: List<String> get() = _players.toList()
    @get:Synchronized val controllers: List<String> get() = _controllers.toList()

    @Synchronized internal fun login(username: String?, password: String?): String? {
        val u = catalogue.users.find { it.str("username") == username && it.str("password") == password } ?: return null
        return UUID.randomUUID().toString().also { _tokens[it] = User(username!!, u.bool("admin") == true) }
    }

    @Synchronized internal fun user(token: String?): User? = token?.let { _tokens[it] }

    /** Re-reads the folder's catalogue; [what] is the library id or "all". */
    @Synchronized internal fun scan(what: String) {
        catalogue = Catalogue(folder)
        _scans += what
    }

    @Synchronized internal fun putSettings(changed: Map<String, String>) { _settings.putAll(changed) }

    @Synchronized internal fun putProgress(user: String, type: String, id: String, pos: Double, dur: Double, watched: Boolean) {
        _progress.removeAll { it.user == user && it.mediaType == type && it.mediaId == id }
        _progress += Progress(user, type, id, pos, dur, watched, nextId++)
    }

    // ── Jukebox ──

    /** Appends [trackIds]; with [playNow] the first of them becomes current. */
    @Synchronized internal fun enqueue(trackIds: List<String>, playNow: Boolean) {
        val first = _queue.size
        trackIds.forEach { _queue += QueueEntry(nextId++, it) }
        if (playNow && trackIds.isNotEmpty()) queueIndex = first
    }

    @Synchronized internal fun next() { if (queueIndex + 1 < _queue.size) queueIndex++ }
    @Synchronized internal fun previous() { if (queueIndex > 0) queueIndex-- }

    @Synchronized internal fun playEntry(entryId: Long): Boolean {
        val i = _queue.indexOfFirst { it.entryId == entryId }
        if (i >= 0) queueIndex = i
        return i >= 0
    }

    /** Removing the current entry makes the one after it current (or the last, or none). */
    @Synchronized internal fun removeEntry(entryId: Long): Boolean {
        val i = _queue.indexOfFirst { it.entryId == entryId }
        if (i < 0) return false
        _queue.removeAt(i)
        if (i < queueIndex || queueIndex >= _queue.size) queueIndex--
        return true
    }

    // ── Playlists ──

    @Synchronized internal fun createPlaylist(name: String): Playlist =
        Playlist(nextId++, name, emptyList()).also { _playlists += it }

    @Synchronized internal fun playlist(id: Long): Playlist? = _playlists.find { it.id == id }

    @Synchronized internal fun addToPlaylist(id: Long, trackIds: List<String>): Playlist? {
        val i = _playlists.indexOfFirst { it.id == id }
        if (i < 0) return null
        return _playlists[i].copy(trackIds = _playlists[i].trackIds + trackIds).also { _playlists[i] = it }
    }

    @Synchronized internal fun deletePlaylist(id: Long): Boolean = _playlists.removeAll { it.id == id }

    // ── HLS ──

    @Synchronized internal fun startHls(kind: String, id: String, audio: Int, burnSubtitle: Int): HlsSession =
        HlsSession(UUID.randomUUID().toString().replace("-", ""), kind, id, audio, burnSubtitle).also { _hlsStarted += it }

    /** A started session not yet stopped. */
    @Synchronized internal fun hls(sessionId: String): HlsSession? =
        _hlsStarted.find { it.sessionId == sessionId }?.takeIf { sessionId !in _hlsStopped }

    @Synchronized internal fun stopHls(sessionId: String): Boolean =
        (hls(sessionId) != null).also { if (it) _hlsStopped += sessionId }

    // ── Remote ──

    @Synchronized internal fun joined(role: String, name: String) { if (role == "player") _players += name else _controllers += name }
    @Synchronized internal fun left(role: String, name: String) { if (role == "player") _players -= name else _controllers -= name }
}

// ── JSON helpers (kotlinx.serialization's tree, no generated serializers) ──

internal fun JsonObject.obj(key: String): JsonObject = this[key] as? JsonObject ?: JsonObject(emptyMap())
internal fun JsonObject.list(key: String): List<JsonObject> = (this[key] as? JsonArray)?.filterIsInstance<JsonObject>().orEmpty()
internal val JsonElement.text: String? get() = (this as? JsonPrimitive)?.contentOrNull
internal fun JsonObject.str(key: String): String? = this[key]?.text
internal fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.intOrNull
internal fun JsonObject.double(key: String): Double? = (this[key] as? JsonPrimitive)?.doubleOrNull
internal fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.booleanOrNull
internal val JsonObject.id: String? get() = str("id")

/** Any plain value as JSON: null, numbers, strings, booleans, maps, lists and JSON elements. */
internal fun json(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is String -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { (k, x) -> k.toString() to json(x) })
    is Iterable<*> -> JsonArray(v.map(::json))
    else -> JsonPrimitive(v.toString())
}

internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(pairs.associate { (k, v) -> k to json(v) })
