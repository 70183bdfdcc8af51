package com.ixretec.squink.tv.data

/** A discovered server: its name, host and port. */
data class DiscoveredServer(val name: String, val host: String, val port: Int)
