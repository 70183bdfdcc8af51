// Stands in for the media server the TV app talks to: the REST API under /api that data/ApiClient.kt
// calls (in the forms its calls resolve to, answering the snake_case fields data/*.kt parse), the
// artwork, photo and media files, HLS sessions, and the /ws/remote WebSocket. It serves a library
// folder's catalogue.json (see Catalogue) with Ktor (CIO engine, websockets).
//   Run:   main(<folder> [port])         (README: "Media server stand-in")
//   Tests: startServer(folder) on a free loopback port, then read RunningServer.state.
package com.ixretec.squink.server

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondFile
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/** A started server: its port on [ServerState.host], its state, and [stop]. */
class RunningServer internal constructor(val state: ServerState, private val engine: EmbeddedServer<*, *>) {
    val port: Int get() = state.port
    val baseUrl: String get() = "http://${state.host}:$port"
    fun stop() = engine.stop(100, 1000)
}

/** Serves [folder]'s catalogue.json on [host]:[port]; port 0 picks a free one. Returns once listening. */
fun startServer(folder: File, port: Int = 0, host: String = "127.0.0.1"): RunningServer {
    val state = ServerState(folder.absoluteFile, host)
    val engine = embeddedServer(CIO, port = port, host = host) { routes(state) }.start(wait = false)
    state.port = runBlocking { engine.engine.resolvedConnectors().first().port }
    return RunningServer(state, engine)
}

/** `<library folder> [port]`, port 8730 by default; listens on loopback until stopped. */
fun main(args: Array<String>) {
    val folder = File(args.getOrNull(0) ?: error("usage: <library folder> [port]"))
    val server = startServer(folder, args.getOrNull(1)?.toInt() ?: 8730)
    println("Media server stand-in serving $folder on ${server.baseUrl} (Ctrl-C stops it)")
    Thread.currentThread().join()
}

private const val HLS_SEGMENT_SECONDS = 10.0

private fun Application.routes(state: ServerState) {
    install(WebSockets)
    val players = CopyOnWriteArrayList<DefaultWebSocketServerSession>()
    val controllers = CopyOnWriteArrayList<DefaultWebSocketServerSession>()

    routing {
        // ── Sign-in ──
        post("/api/auth/login") {
            val b = body()
            val token = state.login(b.str("username"), b.str("password"))
                ?: return@post respond(obj("error" to "Invalid username or password"), HttpStatusCode.Unauthorized)
            respond(obj("token" to token, "username" to b.str("username"), "admin" to state.user(token)!!.admin))
        }

        // ── Video ──
        get("/api/movies") { user(state) ?: return@get; respond(paged(state.catalogue.movies).map(::out)) }
        get("/api/movies/{id}") {
            user(state) ?: return@get
            respond(state.catalogue.movie(param("id"))?.let(::out) ?: return@get notFound())
        }
        get("/api/tv/series") { user(state) ?: return@get; respond(paged(state.catalogue.series).map(::seriesOut)) }
        get("/api/tv/series/{id}") {
            user(state) ?: return@get
            respond(state.catalogue.series(param("id"))?.let(::seriesOut) ?: return@get notFound())
        }
        get("/api/tv/series/{id}/episodes") {
            user(state) ?: return@get
            val season = call.request.queryParameters["season"]?.toIntOrNull()
            val eps = state.catalogue.episodes.filter { it.series.id == param("id") && (season == null || it.season == season) }
            respond(eps.map(::episodeOut))
        }

        // ── Music ──
        get("/api/music/albums") { user(state) ?: return@get; respond(paged(state.catalogue.albums).map(::albumOut)) }
        get("/api/music/albums/{id}") {
            user(state) ?: return@get
            respond(state.catalogue.album(param("id"))?.let(::albumOut) ?: return@get notFound())
        }

        // ── Progress ── (the member sends camelCase; the snake_case spelling is taken too)
        put("/api/progress") {
            val u = user(state) ?: return@put
            val b = body()
            val type = b.str("mediaType") ?: b.str("media_type")
            val id = b.str("mediaId") ?: b.str("media_id")
            if (type == null || id == null) return@put respond(obj("error" to "mediaType and mediaId are required"), HttpStatusCode.BadRequest)
            state.putProgress(u.username, type, id, b.double("positionSeconds") ?: b.double("position_seconds") ?: 0.0,
                b.double("durationSeconds") ?: b.double("duration_seconds") ?: 0.0,
                b.bool("watched") ?: false)
            respond(obj("ok" to true))
        }
        get("/api/progress/continue-watching") {
            val u = user(state) ?: return@get
            val c = state.catalogue
            val items = state.progress.filter { it.user == u.username && !it.watched && it.positionSeconds > 0 }
                .sortedByDescending { it.seq }
                .mapNotNull { p ->
                    val base = mapOf("media_type" to p.mediaType, "media_id" to (p.mediaId.toLongOrNull() ?: p.mediaId),
                        "position_seconds" to p.positionSeconds, "duration_seconds" to p.durationSeconds,
                        "percent" to if (p.durationSeconds > 0) (p.positionSeconds / p.durationSeconds).coerceIn(0.0, 1.0) else 0.0)
                    val shown = when (p.mediaType) {
                        "movie" -> c.movie(p.mediaId)?.let {
                            mapOf("title" to it.str("title"), "subtitle" to it.str("year"),
                                "poster_path" to it.str("poster_path"), "backdrop_path" to it.str("backdrop_path"))
                        }
                        "episode" -> c.episode(p.mediaId)?.let {
                            mapOf("title" to it.series.str("title"),
                                "subtitle" to "S${it.season} E${it.episode.str("episode_number")} · ${it.episode.str("title")}",
                                "poster_path" to (it.series.str("poster_path") ?: it.episode.str("still_path")),
                                "backdrop_path" to (it.series.str("backdrop_path") ?: it.episode.str("still_path")))
                        }
                        "track" -> c.track(p.mediaId)?.let {
                            mapOf("title" to it.track.str("title"), "subtitle" to it.album.str("artist"),
                                "poster_path" to it.album.str("cover_path"), "backdrop_path" to null)
                        }
                        else -> null
                    }
                    shown?.let { json(base + it) }
                }
            respond(JsonArray(items))
        }

        // ── Photos ──
        get("/api/photos") { user(state) ?: return@get; respond(paged(photosIn(state, call.request.queryParameters["album"])).map(::photoOut)) }
        get("/api/photos/slideshow") {
            user(state) ?: return@get
            val limit = call.request.queryParameters["limit"]?.toIntOrNull() ?: 150
            respond(photosIn(state, call.request.queryParameters["album"]).filter { it.bool("is_video") != true }.take(limit).map(::photoOut))
        }
        get("/api/photos/stats") { user(state) ?: return@get; respond(obj("total" to state.catalogue.photos.size)) }
        get("/api/photos/{id}/{variant}") {
            user(state) ?: return@get
            val p = state.catalogue.photo(param("id")) ?: return@get notFound()
            val path = if (param("variant") == "thumb") p.str("thumb") ?: p.str("file") else p.str("file")
            sendFile(state.catalogue.file(path))
        }

        // ── Jukebox ──
        get("/api/jukebox") { user(state) ?: return@get; respond(jukeboxOut(state)) }
        post("/api/jukebox/add") {
            user(state) ?: return@post
            val b = body()
            val ids = trackIds(state, b) ?: return@post notFound()
            state.enqueue(ids, b.bool("playNow") ?: false)
            respond(jukeboxOut(state))
        }
        post("/api/jukebox/next") { user(state) ?: return@post; state.next(); respond(jukeboxOut(state)) }
        post("/api/jukebox/previous") { user(state) ?: return@post; state.previous(); respond(jukeboxOut(state)) }
        post("/api/jukebox/play/{entry}") {
            user(state) ?: return@post
            if (!state.playEntry(param("entry").toLongOrNull() ?: -1)) return@post notFound()
            respond(jukeboxOut(state))
        }
        delete("/api/jukebox/{entry}") {
            user(state) ?: return@delete
            if (!state.removeEntry(param("entry").toLongOrNull() ?: -1)) return@delete notFound()
            respond(jukeboxOut(state))
        }
        get("/api/jukebox/search") {
            user(state) ?: return@get
            val q = call.request.queryParameters["q"].orEmpty().trim().lowercase()
            val limit = call.request.queryParameters["limit"]?.toIntOrNull() ?: 40
            val hits = state.catalogue.tracks.filter { t ->
                q.isNotEmpty() && listOf(t.track.str("title"), t.album.str("title"), t.album.str("artist")).any { it?.lowercase()?.contains(q) == true }
            }
            respond(hits.take(limit).map { trackOut(it) })
        }

        // ── Playlists ──
        get("/api/playlists") { user(state) ?: return@get; respond(state.playlists.map { playlistOut(state, it) }) }
        post("/api/playlists") {
            user(state) ?: return@post
            val name = body().str("name")?.trim()
            if (name.isNullOrEmpty()) return@post respond(obj("error" to "name is required"), HttpStatusCode.BadRequest)
            respond(playlistOut(state, state.createPlaylist(name)))
        }
        post("/api/playlists/{id}/add") {
            user(state) ?: return@post
            val ids = trackIds(state, body()) ?: return@post notFound()
            respond(playlistOut(state, state.addToPlaylist(param("id").toLongOrNull() ?: -1, ids) ?: return@post notFound()))
        }
        post("/api/playlists/{id}/queue") {
            user(state) ?: return@post
            val p = state.playlist(param("id").toLongOrNull() ?: -1) ?: return@post notFound()
            state.enqueue(p.trackIds, body().bool("playNow") ?: false)
            respond(jukeboxOut(state))
        }
        delete("/api/playlists/{id}") {
            user(state) ?: return@delete
            if (!state.deletePlaylist(param("id").toLongOrNull() ?: -1)) return@delete notFound()
            respond(obj("ok" to true))
        }

        // ── Appearance, remote ──
        get("/api/appearance/backdrops") {
            user(state) ?: return@get
            val c = state.catalogue
            respond((c.movies + c.series).mapNotNull { it.str("backdrop_path") }.distinct())
        }
        post("/api/remote/local-address") {
            user(state) ?: return@post
            respond(obj("localRemoteAddress" to "${state.host}:${state.port}"))
        }

        // ── Admin ──
        get("/api/admin/status") {
            admin(state) ?: return@get
            val c = state.catalogue
            respond(JsonObject(c.server + mapOf("counts" to json(c.counts), "data_dir" to json(state.folder.path))))
        }
        get("/api/admin/settings") { admin(state) ?: return@get; respond(state.settings) }
        put("/api/admin/settings") {
            admin(state) ?: return@put
            state.putSettings(body().mapValues { (_, v) -> v.text ?: v.toString() })
            respond(state.settings)
        }
        get("/api/libraries") { admin(state) ?: return@get; respond(JsonArray(state.catalogue.libraries)) }
        post("/api/libraries/{id}/scan") {
            admin(state) ?: return@post
            if (state.catalogue.libraries.none { it.id == param("id") }) return@post notFound()
            rescan(state, param("id"))
        }
        post("/api/admin/rescan-all") { admin(state) ?: return@post; rescan(state, "all") }

        // ── Streams ──
        get("/api/stream/info/{kind}/{id}") {
            user(state) ?: return@get
            val item = state.catalogue.item(param("kind"), param("id")) ?: return@get notFound()
            val s = item.obj("stream")
            respond(obj("mode" to (s.str("mode") ?: "direct"), "duration_seconds" to (item.double("duration_seconds") ?: 0.0),
                "audio_tracks" to JsonArray(s.list("audio_tracks")),
                "subtitle_tracks" to JsonArray(s.list("subtitle_tracks").map(::out))))
        }
        get("/api/stream/{kind}/{id}") {
            user(state) ?: return@get
            sendFile(state.catalogue.file(state.catalogue.item(param("kind"), param("id"))?.str("file")))
        }
        get("/api/stream/subtitles/{kind}/{id}/{rel}") {
            user(state) ?: return@get
            val rel = param("rel").removeSuffix(".vtt").toIntOrNull()
            val sub = state.catalogue.item(param("kind"), param("id"))?.obj("stream")?.list("subtitle_tracks")
                ?.find { it.int("rel_index") == rel }
            sendFile(state.catalogue.file(sub?.str("file")))
        }
        get("/api/stream/thumb/{kind}/{id}") {
            user(state) ?: return@get
            val c = state.catalogue
            val art = when (param("kind")) {
                "episode" -> c.episode(param("id"))?.let { it.episode.str("still_path") ?: it.series.str("backdrop_path") }
                else -> c.item(param("kind"), param("id"))?.let { it.str("backdrop_path") ?: it.str("poster_path") }
            }
            sendFile(c.file(art))
        }
        post("/api/stream/hls/start") {
            user(state) ?: return@post
            val b = body()
            val kind = b.str("kind").orEmpty()
            val id = b.str("id").orEmpty()
            state.catalogue.item(kind, id) ?: return@post notFound()
            val s = state.startHls(kind, id, b.int("audio") ?: 0, b.int("burnSubtitle") ?: -1)
            respond(obj("session_id" to s.sessionId, "playlist" to "/api/stream/hls/${s.sessionId}/index.m3u8"))
        }
        post("/api/stream/hls/stop") {
            user(state) ?: return@post
            if (!state.stopHls(body().str("sessionId").orEmpty())) return@post notFound()
            respond(obj("ok" to true))
        }
        get("/api/stream/hls/{session}/index.m3u8") {
            user(state) ?: return@get
            val s = state.hls(param("session")) ?: return@get notFound()
            val duration = state.catalogue.item(s.kind, s.id)?.double("duration_seconds") ?: HLS_SEGMENT_SECONDS
            val segments = maxOf(1, Math.ceil(duration / HLS_SEGMENT_SECONDS).toInt())
            val token = call.request.queryParameters["token"].orEmpty()
            val m3u8 = buildString {
                append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:${HLS_SEGMENT_SECONDS.toInt()}\n#EXT-X-PLAYLIST-TYPE:VOD\n")
                for (i in 0 until segments) {
                    val len = minOf(HLS_SEGMENT_SECONDS, duration - i * HLS_SEGMENT_SECONDS).coerceAtLeast(0.1)
                    append("#EXTINF:$len,\nseg$i.ts?token=$token\n")
                }
                append("#EXT-X-ENDLIST\n")
            }
            call.respondText(m3u8, ContentType.parse("application/vnd.apple.mpegurl"))
        }
        get("/api/stream/hls/{session}/{segment}") {
            user(state) ?: return@get
            val s = state.hls(param("session")) ?: return@get notFound()
            sendFile(state.catalogue.file(state.catalogue.item(s.kind, s.id)?.str("file")))
        }

        // ── Files ── (artwork is fetched without a token)
        get("/api/artwork/{path...}") {
            sendFile(state.catalogue.file(call.parameters.getAll("path")?.joinToString("/")))
        }

        // ── Remote control: a controller's messages go to every player, a player's to every controller ──
        webSocket("/ws/remote") {
            val q = call.request.queryParameters
            val role = q["role"].orEmpty()
            val name = q["name"] ?: role
            if (state.user(q["token"]) == null || role !in setOf("player", "controller")) {
                close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "token and role=player|controller required"))
                return@webSocket
            }
            val (mine, others) = if (role == "player") players to controllers else controllers to players
            mine += this
            state.joined(role, name)
            try {
                for (frame in incoming) {
                    if (frame is Frame.Text) {
                        val text = frame.readText()
                        others.forEach { runCatching { it.send(Frame.Text(text)) } }
                    }
                }
            } finally {
                mine -= this
                state.left(role, name)
            }
        }
    }
}

// ── Request helpers ──

private fun RoutingContext.param(name: String): String = call.parameters[name].orEmpty()

private suspend fun RoutingContext.body(): JsonObject =
    runCatching { Json.parseToJsonElement(call.receiveText()).jsonObject }.getOrElse { JsonObject(emptyMap()) }

private suspend fun RoutingContext.respond(value: Any?, status: HttpStatusCode = HttpStatusCode.OK) =
    call.respondText(json(value).toString(), ContentType.Application.Json, status)

private suspend fun RoutingContext.notFound() = respond(obj("error" to "not found"), HttpStatusCode.NotFound)

/** The signed-in user (Bearer header or `token` query); answers 401 and gives null when there is none. */
private suspend fun RoutingContext.user(state: ServerState): ServerState.User? {
    val token = call.request.headers["Authorization"]?.removePrefix("Bearer ")?.trim() ?: call.request.queryParameters["token"]
    return state.user(token) ?: run { respond(obj("error" to "sign in first"), HttpStatusCode.Unauthorized); null }
}

/** As [user], and 403 for a user who is not an admin. */
private suspend fun RoutingContext.admin(state: ServerState): ServerState.User? {
    val u = user(state) ?: return null
    return u.takeIf { it.admin } ?: run { respond(obj("error" to "admin only"), HttpStatusCode.Forbidden); null }
}

private suspend fun RoutingContext.sendFile(file: File?) {
    if (file == null) notFound() else call.respondFile(file)
}

private suspend fun RoutingContext.rescan(state: ServerState, what: String) {
    try {
        state.scan(what)
        respond(obj("ok" to true, "counts" to state.catalogue.counts))
    } catch (e: Exception) {
        respond(obj("error" to "catalogue.json: ${e.message}"), HttpStatusCode.InternalServerError)
    }
}

/** `sort=added|title`, `order=asc|desc`, then `offset` and `limit`. */
private fun RoutingContext.paged(items: List<JsonObject>): List<JsonObject> {
    val q = call.request.queryParameters
    var out = when (q["sort"]) {
        "added" -> items.sortedBy { it.str("added").orEmpty() }
        "title" -> items.sortedBy { it.str("title").orEmpty().lowercase() }
        else -> items
    }
    if (q["order"] == "desc") out = out.reversed()
    val offset = q["offset"]?.toIntOrNull() ?: 0
    val limit = q["limit"]?.toIntOrNull() ?: Int.MAX_VALUE
    return out.drop(offset).take(limit)
}

/** Photos, newest first, of one album or all. */
private fun photosIn(state: ServerState, album: String?): List<JsonObject> =
    state.catalogue.photos.filter { album.isNullOrEmpty() || it.str("album") == album }.sortedByDescending { it.str("taken_at").orEmpty() }

/** The tracks a jukebox or playlist add names: `trackIds`, then the tracks of `albumId`; null when one is unknown. */
private fun trackIds(state: ServerState, b: JsonObject): List<String>? {
    val c = state.catalogue
    val ids = (b["trackIds"] as? JsonArray).orEmpty().mapNotNull { it.text }
    if (ids.any { c.track(it) == null }) return null
    val albumId = b.str("albumId") ?: return ids
    return ids + (c.album(albumId) ?: return null).list("tracks").mapNotNull { it.id }
}

// ── Answers in the fields data/*.kt parse ──

private val SERVER_KEYS = setOf("file", "added", "stream", "thumb", "password")

private fun out(o: JsonObject, extra: Map<String, Any?> = emptyMap()): JsonObject =
    JsonObject(o.filterKeys { it !in SERVER_KEYS && it !in extra } + extra.mapValues { json(it.value) })

private fun seriesOut(s: JsonObject) = out(s, mapOf("seasons" to s.list("seasons").map { it.int("season_number") }))

private fun episodeOut(e: Catalogue.EpisodeRef) = out(e.episode, mapOf("season_number" to e.season))

private fun albumOut(a: JsonObject) = out(a, mapOf("tracks" to a.list("tracks").map { out(it) }))

private fun photoOut(p: JsonObject) = out(p, mapOf("thumb_url" to "/api/photos/${p.id}/thumb",
    "display_url" to "/api/photos/${p.id}/display", "file_url" to "/api/photos/${p.id}/file"))

private fun trackOut(t: Catalogue.TrackRef, entryId: Long? = null): JsonObject = obj(
    *listOfNotNull(entryId?.let { "entry_id" to it }).toTypedArray(),
    "track_id" to (t.track["id"] ?: JsonPrimitive("")), "title" to t.track.str("title"), "artist" to t.album.str("artist"),
    "album" to t.album.str("title"), "duration_seconds" to (t.track.double("duration_seconds") ?: 0.0),
    "cover_path" to t.album.str("cover_path"))

private fun jukeboxOut(state: ServerState): JsonObject {
    val queue = state.queue
    val items = queue.map { e -> state.catalogue.track(e.trackId)?.let { trackOut(it, e.entryId) } ?: obj("entry_id" to e.entryId, "track_id" to e.trackId) }
    return obj("index" to state.queueIndex, "items" to items)
}

private fun playlistOut(state: ServerState, p: ServerState.Playlist): JsonObject = obj("id" to p.id, "name" to p.name,
    "track_count" to p.trackIds.size, "cover_path" to p.trackIds.firstNotNullOfOrNull { state.catalogue.track(it)?.album?.str("cover_path") })
