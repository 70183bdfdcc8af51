package com.ixretec.squink.tv.cast

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.ixretec.squink.tv.data.ApiClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * The remote-control connection: the TV joins the server's `/ws/remote` as a player, and what a
 * phone casts arrives here. Each message is one JSON object whose `type` says what to do, with the
 * cast's `id`:
 *   - `{"type":"cast","id":…,"url":"/server/path","kind":"image"|"video"}` starts a cast,
 *   - `{"type":"stroke","id":…,"stroke":{"points":[[x,y]…],"color":"#RRGGBB","width":0.012,"id":1}}`,
 *   - `{"type":"undo","id":…}`, `{"type":"clear","id":…}` and `{"type":"end","id":…}`.
 */
object RemoteLink {
    private var socket: WebSocket? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Joins the remote-control endpoint under [name], replacing an earlier connection. */
    fun connect(context: Context, name: String) {
        close()
        val app = context.applicationContext
        val request = Request.Builder().url(ApiClient.wsRemoteUrl(name)).build()
        socket = ApiClient.http.newWebSocket(request, object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val msg = runCatching { JSONObject(text) }.getOrNull() ?: return
                mainHandler.post { handle(app, msg) }
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                mainHandler.post { if (socket === webSocket) socket = null }
            }
        })
    }

    fun close() {
        socket?.close(1000, null)
        socket = null
    }

    private fun handle(context: Context, msg: JSONObject) {
        val id = if (msg.isNull("id")) null else msg.opt("id")?.toString()
        if (!CastSession.accepts(id)) return
        when (msg.optString("type")) {
            "cast" -> {
                val starting = !CastSession.active
                CastSession.start(msg.optString("url"), id, msg.optString("kind", "image"))
                if (starting) context.startActivity(
                    Intent(context, CastActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            "stroke" -> CastSession.addStroke(msg.optJSONObject("stroke"))
            "undo" -> CastSession.undo()
            "clear" -> CastSession.clear()
            "end" -> CastSession.end()
        }
    }
}
