package com.ixretec.squink.tv.data

/** Whether a server address is set; the call form of [ApiClient.isConfigured]. */
fun ApiClient.isConfigured(): Boolean = isConfigured
