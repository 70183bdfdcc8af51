package com.ixretec.squink.tv.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * POSTs to /api/auth/login and, on success, stores the returned bearer token via
 * [ApiClient.setToken]. Throws [ApiException] (`status==401`) when the response
 * carries no token.
 */
suspend fun ApiClient.login(username: String, password: String): String = withContext(Dispatchers.IO) {
    val body = JSONObject().put("username", username).put("password", password)
    val json = JSONObject(request("POST", "/api/auth/login", body))
    // A missing or empty token counts as a failed login.
    val tok = json.optString("access_token", "")
    if (tok.isEmpty()) throw ApiException(401, "No token in response")
    // Stored only after the check, so a failed login never calls setToken.
    setToken(tok)
    tok
}

/** Stores the bearer token that later requests send. */
fun ApiClient.setToken(value: String?) {
    token = value
}
