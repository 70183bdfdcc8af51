package com.ixretec.squink.tv.data

import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * HTTP client for the Squink server's REST API. Requests send the token as a Bearer header;
 * stream, photo, subtitle and remote-control WebSocket URLs carry it as a `token` query parameter.
 */
object ApiClient {

    val http = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    @Volatile
    var baseUrl: String = ""

    /** The address [request] retries against when [baseUrl] can't be reached; null when there is
     *  none. After a successful retry the two addresses swap places. */
    @Volatile
    var fallbackBaseUrl: String? = null

    @Volatile
    var token: String? = null

    fun configure(host: String, port: Int, authToken: String?) {
        baseUrl = "http://$host:$port"
        token = authToken
    }

    /** Register (or clear, with a null or blank host) the fallback address. It is cleared as well
     *  when it would equal the current [baseUrl]. */
    fun setFallback(host: String?, port: Int) {
        fallbackBaseUrl = host?.takeIf { it.isNotBlank() }?.let { "http://$it:$port" }
            ?.takeIf { it != baseUrl }   // same address → no flip needed
    }

    val isConfigured: Boolean get() = baseUrl.isNotEmpty()

    /** Absolute URL for an artwork key returned by the server (`/api/artwork/<key>`). */
    fun artworkUrl(key: String): String = "$baseUrl/api/artwork/$key"

    /** The source file streamed as-is. */
    fun directStreamUrl(kind: String, id: String): String =
        "$baseUrl/api/stream/$kind/$id?token=${token ?: ""}"

    /** An HLS playlist path resolved against the base URL. */
    fun hlsPlaylistUrl(playlist: String): String =
        "$baseUrl$playlist?token=${token ?: ""}"

    /** WebSocket URL for the remote-control endpoint, joining as a player under [name]. */
    fun wsRemoteUrl(name: String): String {
        val ws = baseUrl.removePrefix("http://").removePrefix("https://")
        val encodedName = java.net.URLEncoder.encode(name, "UTF-8").replace("+", "%20")
        return "ws://$ws/ws/remote?token=${token ?: ""}&role=player&name=$encodedName"
    }

    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /** One request against an explicit [base], returning the raw response body (empty when there
     *  is none). Throws [ApiException] with the status for any non-2xx answer. */
    private fun requestAgainst(base: String, method: String, path: String, body: JSONObject?): String {
        val builder = Request.Builder().url(base + path)
        token?.let { builder.header("Authorization", "Bearer $it") }
        when (method) {
            "GET" -> builder.get()
            "DELETE" -> builder.delete()
            "POST" -> builder.post((body?.toString() ?: "{}").toRequestBody(jsonType))
            "PUT" -> builder.put((body?.toString() ?: "{}").toRequestBody(jsonType))
        }
        http.newCall(builder.build()).execute().use { resp ->
            val raw = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                throw ApiException(resp.code, "HTTP ${resp.code}: ${raw.take(200)}")
            }
            return raw
        }
    }

    /** Request returning the raw response body. An [ApiException] (the server answered with an
     *  error) is rethrown as-is. Any other [IOException] is retried once against
     *  [fallbackBaseUrl]; if that succeeds, the fallback becomes [baseUrl] and the old base
     *  becomes the fallback. */
    internal fun request(method: String, path: String, body: JSONObject? = null): String {
        val primary = baseUrl
        return try {
            requestAgainst(primary, method, path, body)
        } catch (e: IOException) {
            if (e is ApiException) throw e
            val fallback = fallbackBaseUrl ?: throw e
            val result = requestAgainst(fallback, method, path, body)  // success on fallback → promote it
            baseUrl = fallback
            fallbackBaseUrl = primary
            result
        }
    }

    private suspend fun getJsonArray(path: String): JSONArray =
        withContext(Dispatchers.IO) { JSONArray(request("GET", path)) }

    private suspend fun getJsonObject(path: String): JSONObject =
        withContext(Dispatchers.IO) { JSONObject(request("GET", path)) }

    /** Logs in and returns the bearer token. Every non-success throws [LoginFailure] carrying
     *  the HTTP code. */
    suspend fun login(username: String, password: String): String = withContext(Dispatchers.IO) {
        val body = JSONObject().put("username", username).put("password", password).toString()
        val req = Request.Builder().url("$baseUrl/api/auth/login")
            .post(body.toRequestBody(jsonType)).build()
        http.newCall(req).execute().use { resp ->
            val raw = resp.body?.string().orEmpty()
            val json = try { JSONObject(raw) } catch (_: Exception) { null }
            if (resp.isSuccessful) {
                val tok = json?.optString("token").orEmpty()
                if (tok.isEmpty()) throw LoginFailure(resp.code, raw, JSONObject())
                return@withContext tok
            }
            throw LoginFailure(resp.code, json?.optString("error") ?: raw, json ?: JSONObject())
        }
    }

    /** Fetches a paged endpoint page by page ([limit] items each) until a page comes back short
     *  or the offset passes 20000, parsing each object with [parse]. */
    private suspend fun <T> allPages(
        path: String,
        limit: Int,
        extraQuery: String = "",
        parse: (JSONObject) -> T?,
    ): List<T> {
        val out = mutableListOf<T>()
        // The offset cap bounds the number of round trips; a short page ends the loop first.
        var offset = 0
        while (offset <= 20_000) {
            val sep = if (path.contains('?')) "&" else "?"
            val page = getJsonArray("$path$sep" + "limit=$limit&offset=$offset$extraQuery")
            out += (0 until page.length()).mapNotNull { page.optJSONObject(it)?.let(parse) }
            if (page.length() < limit) break
            offset += limit
        }
        return out
    }

    // ── Video ──
    /** `query` is a `?sort=…` (etc.) string, or "" for the whole catalogue pulled in pages. */
    suspend fun movies(query: String = ""): List<MediaItem> =
        if (query.isEmpty()) allPages("/api/movies", 200, parse = MediaItem::from)
        else getJsonArray("/api/movies$query").let { array ->
            (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(MediaItem::from) }
        }

    suspend fun recentMovies(): List<MediaItem> = movies("?sort=added&order=desc&limit=20")

    suspend fun movieDetail(id: String): MediaItem =
        MediaItem.from(getJsonObject("/api/movies/$id"))

    suspend fun series(query: String = ""): List<SeriesItem> =
        if (query.isEmpty()) allPages("/api/tv/series", 200, parse = SeriesItem::from)
        else getJsonArray("/api/tv/series$query").let { array ->
            (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(SeriesItem::from) }
        }

    suspend fun recentSeries(): List<SeriesItem> = series("?sort=added&order=desc&limit=20")

    /** Every album, pulled in pages of 500 — see [allPages]. `query` is a `?sort=…` string,
     *  or "" for the whole catalogue. */
    suspend fun albums(query: String = ""): List<AlbumItem> =
        if (query.isEmpty()) allPages("/api/music/albums", 500, parse = AlbumItem::from)
        else getJsonArray("/api/music/albums$query").let { array ->
            (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(AlbumItem::from) }
        }

    suspend fun albumDetail(id: String): AlbumItem =
        AlbumItem.from(getJsonObject("/api/music/albums/$id"))

    suspend fun seriesDetail(id: String): SeriesItem =
        SeriesItem.from(getJsonObject("/api/tv/series/$id"))

    suspend fun episodes(seriesId: String, season: Int): List<Episode> {
        val array = getJsonArray("/api/tv/series/$seriesId/episodes?season=$season")
        return (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(Episode::from) }
    }

    // ── Resume / progress ──
    suspend fun continueWatching(): List<ContinueItem> {
        val json = getJsonArray("/api/progress/continue-watching")
        return (0 until json.length()).mapNotNull { json.optJSONObject(it)?.let(ContinueItem::from) }
    }

    /** Reports the playback position of one item; [watched] is only sent when set. */
    suspend fun putProgress(
        mediaType: String,
        mediaId: String,
        positionSeconds: Double,
        durationSeconds: Double,
        watched: Boolean? = null,
    ) = withContext<Unit>(Dispatchers.IO) {
        val body = JSONObject().put("mediaType", mediaType).put("mediaId", idValue(mediaId))
            .put("positionSeconds", positionSeconds).put("durationSeconds", durationSeconds)
            .putOpt("watched", watched)
        request("PUT", "/api/progress", body)
    }

    /** A numeric id as a Long (so it serialises as a JSON number), otherwise the string as-is. */
    internal fun idValue(id: String): Any = id.toLongOrNull() ?: id

    // ── Photos ──
    /** Absolute URL for a server-relative photo path, with the token appended. */
    fun photoUrl(path: String): String = "$baseUrl$path?token=${token ?: ""}"

    /** The photo catalogue, pulled in pages of 500 until a page comes back short or at least
     *  [max] photos are collected. `album` URL-encodes into `&album=` for a per-folder pull. */
    suspend fun photos(album: String? = null, max: Int = 12000): List<PhotoItem> {
        val albumQ = if (album.isNullOrEmpty()) "" else "&album=" + java.net.URLEncoder.encode(album, "UTF-8")
        val out = ArrayList<PhotoItem>()
        val pageSize = 500
        var offset = 0
        while (out.size < max) {
            val array = getJsonArray("/api/photos?limit=$pageSize&offset=$offset$albumQ")
            val page = (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(PhotoItem::from) }
            out.addAll(page)
            if (page.size < pageSize) break
            offset += pageSize
        }
        return out
    }

    /** The slideshow queue picked by the server. `album` limits to a folder; `limit` bounds
     *  the set. */
    suspend fun photoSlideshow(album: String? = null, limit: Int = 150): List<PhotoItem> {
        val q = buildString {
            append("?limit=").append(limit)
            if (!album.isNullOrEmpty()) append("&album=").append(java.net.URLEncoder.encode(album, "UTF-8"))
        }
        val array = getJsonArray("/api/photos/slideshow$q")
        return (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(PhotoItem::from) }
    }

    /** Total photo count; 0 on any failure. */
    suspend fun photoStats(): Int = runCatching {
        getJsonObject("/api/photos/stats").optInt("total", 0)
    }.getOrDefault(0)

    // ── Jukebox ──
    /** Raw queue + now playing. */
    suspend fun jukebox(): JSONObject = getJsonObject("/api/jukebox")

    /** Append (or, with [playNow], queue-and-play) tracks or an album. `albumId` is omitted
     *  when null (`putOpt` skips it). */
    suspend fun jukeboxAdd(trackIds: List<Long> = emptyList(), albumId: Long? = null, playNow: Boolean = false): JSONObject =
        withContext(Dispatchers.IO) { JSONObject(request("POST", "/api/jukebox/add",
            JSONObject().put("trackIds", JSONArray(trackIds)).putOpt("albumId", albumId).put("playNow", playNow))) }

    /** Advance to the next track and return the new queue snapshot. */
    suspend fun jukeboxNext(): JSONObject = withContext(Dispatchers.IO) { JSONObject(request("POST", "/api/jukebox/next", JSONObject())) }

    /** Step back to the previous track. */
    suspend fun jukeboxPrevious(): JSONObject = withContext(Dispatchers.IO) { JSONObject(request("POST", "/api/jukebox/previous", JSONObject())) }

    /** Queue + now playing as typed models (the raw [jukebox] above is for the minimal transport). */
    suspend fun jukeboxState(): JukeboxState = JukeboxState.from(jukebox())

    /** Library-wide track search. */
    suspend fun jukeboxSearch(query: String, limit: Int = 40): List<JukeboxSearchItem> {
        val enc = java.net.URLEncoder.encode(query, "UTF-8").replace("+", "%20")   // %20, not form +
        val array = getJsonArray("/api/jukebox/search?q=$enc&limit=$limit")
        return (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(JukeboxSearchItem::from) }
    }

    /** Jump straight to a queue entry and return the refreshed state. */
    suspend fun jukeboxPlayEntry(entryId: Long): JukeboxState = withContext(Dispatchers.IO) {
        JukeboxState.from(JSONObject(request("POST", "/api/jukebox/play/$entryId", JSONObject())))
    }

    /** Remove one queue entry and return the refreshed state. */
    suspend fun jukeboxRemove(entryId: Long): JukeboxState = withContext(Dispatchers.IO) {
        JukeboxState.from(JSONObject(request("DELETE", "/api/jukebox/$entryId")))
    }

    /** Saved playlists. */
    suspend fun playlists(): List<PlaylistInfo> {
        val array = getJsonArray("/api/playlists")
        return (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(PlaylistInfo::from) }
    }

    /** Create a playlist and return it. */
    suspend fun playlistCreate(name: String): PlaylistInfo = withContext(Dispatchers.IO) {
        val body = request("POST", "/api/playlists", JSONObject().put("name", name))
        PlaylistInfo.from(JSONObject(body))
    }

    /** Append tracks (or a whole album) to an existing playlist. */
    suspend fun playlistAdd(playlistId: Long, trackIds: List<Long> = emptyList(), albumId: Long? = null) =
        withContext<Unit>(Dispatchers.IO) {
            request("POST", "/api/playlists/$playlistId/add",
                JSONObject().put("trackIds", JSONArray(trackIds)).putOpt("albumId", albumId))
        }

    /** Append a playlist's tracks onto the jukebox queue (and optionally start playing). */
    suspend fun playlistQueue(playlistId: Long, playNow: Boolean = false): JukeboxState = withContext(Dispatchers.IO) {
        JukeboxState.from(JSONObject(request("POST", "/api/playlists/$playlistId/queue", JSONObject().put("playNow", playNow))))
    }

    /** Delete a playlist. */
    suspend fun playlistDelete(playlistId: Long) = withContext<Unit>(Dispatchers.IO) {
        request("DELETE", "/api/playlists/$playlistId")
    }

    /** Ask the server for its local remote-control address. Returns the raw address string. */
    suspend fun learnRemoteAddress(): String = withContext(Dispatchers.IO) {
        val body = request("POST", "/api/remote/local-address", JSONObject().put("type", "local_address"))
        val json = JSONObject(body)
        json.optString("localRemoteAddress").ifEmpty { "${json.optString("host")}:${json.optInt("port")}" }
    }

    /** Backdrop artwork keys the server exposes for the backdrop picker. */
    suspend fun backdropPaths(): List<String> {
        val array = getJsonArray("/api/appearance/backdrops")
        return (0 until array.length()).mapNotNull { i ->
            // Entries are either bare key strings or objects carrying path / backdrop_path / poster_path.
            val raw = when (val entry = array.opt(i)) {
                is String -> entry.ifEmpty { null }
                is JSONObject -> entry.optStringOrNull("path")
                    ?: entry.optStringOrNull("backdrop_path")
                    ?: entry.optStringOrNull("poster_path")
                else -> null
            }
            // Reduce to the bare artwork key.
            raw?.removePrefix("/api/artwork/")?.removePrefix("api/artwork/")?.trimStart('/')?.ifEmpty { null }
        }
    }

    // ── Admin · Library ──
    /** Server status. */
    suspend fun adminStatus(): AdminStatus = AdminStatus.from(getJsonObject("/api/admin/status"))

    /** Kick a scan on every configured library. */
    suspend fun rescanAll() = withContext<Unit>(Dispatchers.IO) {
        request("POST", "/api/admin/rescan-all", JSONObject())
    }

    // ── Per-library scan ──
    /** Every library on the server. */
    suspend fun libraries(): List<LibraryInfo> {
        val array = getJsonArray("/api/libraries")
        return (0 until array.length()).mapNotNull { array.optJSONObject(it)?.let(LibraryInfo::from) }
    }

    /** Start a scan of one library. */
    suspend fun scanLibrary(id: String) = withContext<Unit>(Dispatchers.IO) {
        request("POST", "/api/libraries/$id/scan", JSONObject())
    }

    // ── Admin · Settings ──

    /** The server's settings, flattened to `key → stringified value`; null values are skipped
     *  and sub-objects stringify to JSON. */
    suspend fun adminSettings(): Map<String, String> {
        val o = getJsonObject("/api/admin/settings")
        val out = linkedMapOf<String, String>()
        for (k in o.keys()) {
            val v = o.opt(k)
            if (v != null && v != JSONObject.NULL) out[k] = v.toString()
        }
        return out
    }

    /** PUT /api/admin/settings with the `k:v` changes. */
    suspend fun putAdminSettings(changed: Map<String, String>) = withContext<Unit>(Dispatchers.IO) {
        val body = org.json.JSONObject().apply { changed.forEach { (k, v) -> put(k, v) } }
        request("PUT", "/api/admin/settings", body)
    }

    // ── Stream ──
    /** GET /api/stream/info for one item, announcing the client's playback capabilities. */
    suspend fun streamInfo(kind: String, id: String): StreamInfo =
        StreamInfo.from(getJsonObject("/api/stream/info/$kind/$id?caps=mkv,hevc,eac3,ac3"))

    /** Absolute WebVTT URL for one subtitle track. */
    fun subtitleVttUrl(kind: String, id: String, relIndex: Int): String =
        "$baseUrl/api/stream/subtitles/$kind/$id/${relIndex}.vtt?token=${token ?: ""}"

    /** Absolute thumbnail URL for a preview at [seconds]. */
    fun thumbUrl(kind: String, id: String, seconds: Double): String =
        "$baseUrl/api/stream/thumb/$kind/$id?t=$seconds&token=${token ?: ""}"

    /**
     * Start an HLS session. [audio] is the audio-stream index; [burnSubtitle] is the index of a
     * subtitle to burn into the picture (or -1 for none).
     */
    suspend fun startHls(kind: String, id: String, audio: Int = 0, burnSubtitle: Int = -1): HlsSession =
        withContext(Dispatchers.IO) {
            val body = JSONObject().put("kind", kind).put("id", id)
                .put("audio", audio)
                .put("burnSubtitle", burnSubtitle)
            HlsSession.from(JSONObject(request("POST", "/api/stream/hls/start", body)))
        }

    /** Stop a server-side HLS session. */
    suspend fun stopHls(sessionId: String) = withContext<Unit>(Dispatchers.IO) {
        request("POST", "/api/stream/hls/stop", JSONObject().put("sessionId", sessionId))
    }
}
