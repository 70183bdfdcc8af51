// Stands in for the phone that casts to the TV: it signs in to the media server stand-in, joins
// /ws/remote as a controller, and sends each line of standard input as one message (the JSON shapes
// that cast/RemoteLink.kt reads); `wait <ms>` pauses. Run: stubs/server/phone <host:port> <user> <password>
package com.ixretec.squink.server

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.CountDownLatch

fun main(args: Array<String>) {
    val (address, user, password) = args
    val http = OkHttpClient()
    val login = Request.Builder().url("http://$address/api/auth/login")
        .post("""{"username":"$user","password":"$password"}""".toRequestBody("application/json".toMediaType())).build()
    val token = http.newCall(login).execute().use { Json.parseToJsonElement(it.body!!.string()).jsonObject["token"]!!.jsonPrimitive.content }
    val open = CountDownLatch(1)
    val socket = http.newWebSocket(
        Request.Builder().url("ws://$address/ws/remote?token=$token&role=controller&name=phone").build(),
        object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) = open.countDown()
        },
    )
    open.await()
    println("phone: joined $address")
    generateSequence(::readLine).map(String::trim).filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
        if (line.startsWith("wait ")) Thread.sleep(line.removePrefix("wait ").trim().toLong())
        else { socket.send(line); println("phone: sent $line") }
    }
    socket.close(1000, null)
    http.dispatcher.executorService.shutdown()
    http.connectionPool.evictAll()
}
