/*
 * Builds a TV connect screen that finds servers advertised on the local network and lets the user
 * pick one or type an address, then hands the chosen host and port to onConnected. A disposable
 * effect starts NSD discovery when the screen enters composition and stops it on dispose. Each
 * found service is resolved and added to a snapshot state list, which the UI reads to switch its
 * heading and list height. The manual field writes to manualEntry and clears error, and the
 * Connect button runs that text through connect, falling back to port 8730.
 */
package com.ixretec.squink.tv.screens

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ixretec.squink.tv.data.DiscoveredServer
import com.ixretec.squink.tv.ui.FocusCard
import com.ixretec.squink.tv.ui.GlassPanel
import com.ixretec.squink.tv.ui.NightBloom
import com.ixretec.squink.tv.ui.SquinkButton
import com.ixretec.squink.tv.ui.SquinkTextField

/**
 * The mDNS service type passed to discoverServices, so only services advertised under this type
 * are reported to the listener.
 */
private const val SERVICE_TYPE = "_squink._tcp."

/** Discovers Squink servers via NSD/mDNS, with a manual host fallback. */
@Composable
fun ConnectScreen(onConnected: (host: String, port: Int) -> Unit) {
    val context = LocalContext.current
    // remember keeps this list across recompositions. Adds and removes from the NSD callbacks
    // change state that the heading, list height and rows read, so the UI updates as servers come
    // and go.
    val discovered = remember { mutableStateListOf<DiscoveredServer>() }
    var manualEntry by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so discovery starts once each time the screen enters composition, and the
    // same listener object is available to stop it in onDispose.
    DisposableEffect(Unit) {
        val nsd = context.getSystemService(Context.NSD_SERVICE) as NsdManager
        val listener = object : NsdManager.DiscoveryListener {
            override fun onStartDiscoveryFailed(serviceType: String?, errorCode: Int) {}
            override fun onStopDiscoveryFailed(serviceType: String?, errorCode: Int) {}
            override fun onDiscoveryStarted(serviceType: String?) {}
            override fun onDiscoveryStopped(serviceType: String?) {}
            override fun onServiceLost(serviceInfo: NsdServiceInfo?) {
                // Removal matches by service name, while adds are deduplicated by host and port. A
                // lost service therefore drops every entry with that name, but an entry stored
                // under its host fallback name is not matched.
                discovered.removeAll { it.name == serviceInfo?.serviceName }
            }

            override fun onServiceFound(serviceInfo: NsdServiceInfo?) {
                if (serviceInfo == null) return
                // A found service has no usable address yet, so resolveService is called to fetch
                // host and port. Only a resolved service with a host address is listed.
                nsd.resolveService(
                    serviceInfo,
                    object : NsdManager.ResolveListener {
                        override fun onResolveFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {}
                        override fun onServiceResolved(resolved: NsdServiceInfo?) {
                            val info = resolved ?: return
                            val host = info.host?.hostAddress ?: return
                            val server = DiscoveredServer(
                                name = info.serviceName ?: host,
                                host = host,
                                port = info.port,
                            )
                            // Deduplicates by host and port, so a server reported more than once
                            // appears in the list only once.
                            if (discovered.none { it.host == host && it.port == info.port }) {
                                discovered.add(server)
                            }
                        }
                    },
                )
            }
        }
        try {
            nsd.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, listener)
        } catch (_: Exception) {
            // Discovery is best-effort; the manual entry below is the fallback.
        }
        // Stopping here pairs with the start above. The exception is swallowed, which covers the
        // case where discoverServices threw and the listener was never registered.
        onDispose {
            try {
                nsd.stopServiceDiscovery(listener)
            } catch (_: Exception) {
            }
        }
    }

    // Validates the typed text before calling onConnected. On empty input or an empty host it only
    // sets error, which the UI shows under the field.
    fun connect(host: String, port: Int) {
        val trimmed = host.trim()
        if (trimmed.isEmpty()) {
            error = "Enter a host or pick a discovered server."
            return
        }
        // Accept "host" or "host:port" in the manual field.
        val parsedHost = trimmed.substringBefore(":")
        val parsedPort = trimmed.substringAfter(":", "").toIntOrNull() ?: port
        if (parsedHost.isEmpty()) {
            error = "That address doesn't look right."
        } else {
            onConnected(parsedHost, parsedPort)
        }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        GlassPanel(Modifier.width(560.dp)) {
            Column {
                Text("SQUINK", style = NightBloom.TitleLarge.copy(fontSize = 40.sp, letterSpacing = 2.sp))
                Text(
                    "Connect to your media server",
                    style = NightBloom.Caption.copy(fontSize = 14.sp),
                    modifier = Modifier.padding(top = 4.dp, bottom = 20.dp),
                )

                Text(
                    if (discovered.isEmpty()) "Searching for servers on your network\u2026" else "Servers found on your network",
                    style = NightBloom.Caption,
                    modifier = Modifier.padding(bottom = 10.dp),
                )
                // Height 0 dp hides the list while nothing is found. Once servers appear, 150 dp
                // bounds the visible area and further rows scroll.
                LazyColumn(
                    modifier = Modifier.height(if (discovered.isEmpty()) 0.dp else 150.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // toList hands the lazy list a copy, so the items iterated here do not change
                    // under it while callbacks mutate the state list.
                    items(discovered.toList()) { server ->
                        ServerItem(server = server, onClick = { onConnected(server.host, server.port) })
                    }
                }

                Spacer(Modifier.height(20.dp))
                SquinkTextField(
                    value = manualEntry,
                    onValueChange = { manualEntry = it; error = null },
                    label = "Or enter address manually (host or host:port)",
                    options = KeyboardOptions(keyboardType = KeyboardType.Uri),
                )
                if (error != null) {
                    // error is a delegated var, so it cannot be smart-cast after the null check.
                    // The elvis supplies a non-null String.
                    Text(error ?: "", style = NightBloom.Caption.copy(color = NightBloom.ErrorSoft), modifier = Modifier.padding(top = 8.dp))
                }
                Spacer(Modifier.height(16.dp))
                SquinkButton(
                    "Connect",
                    onClick = { connect(manualEntry, 8730) },
                    modifier = Modifier.align(Alignment.End),
                )
            }
        }
    }
}

/** One discovered server, its name over its address; OK connects to it. */
@Composable
private fun ServerItem(server: DiscoveredServer, onClick: () -> Unit) {
    FocusCard(onClick = onClick, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), scale = 1.02f) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 10.dp)) {
            Text(server.name, style = NightBloom.Body)
            // Shows the address in the same host:port form that the manual field accepts.
            Text("${server.host}:${server.port}", style = NightBloom.Caption)
        }
    }
}
