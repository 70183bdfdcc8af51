package com.ixretec.squink.tv.data

import org.json.JSONObject

/** A refused sign-in: the HTTP [code], the server's message and its JSON answer. */
class LoginFailure(code: Int, message: String, val body: JSONObject) : ApiException(code, message)
