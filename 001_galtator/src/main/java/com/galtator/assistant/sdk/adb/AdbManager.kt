package com.galtator.assistant.sdk.adb

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import java.net.NetworkInterface

/**
 * Finds the port of this device's wireless-debugging daemon: the pairing service or the connect
 * service, as the mode says, announced over DNS-SD on the local network.
 */
class AdbManager(context: Context, private val mode: Mode) {

    enum class Mode(val serviceType: String) {
        TLS_PAIRING("_adb-tls-pairing._tcp"),
        TLS_CONNECT("_adb-tls-connect._tcp")
    }

    private val nsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    private var portListener: ((Int) -> Unit)? = null
    private var running = false

    /** The last port found; -1 while none is known. */
    var port: Int = -1
        private set

    fun setPortListener(listener: (Int) -> Unit) {
        portListener = listener
    }

    fun start() {
        if (running) return
        running = true
        nsdManager.discoverServices(mode.serviceType, NsdManager.PROTOCOL_DNS_SD, discoveryListener)
    }

    fun stop() {
        if (!running) return
        running = false
        nsdManager.stopServiceDiscovery(discoveryListener)
    }

    private val discoveryListener = object : NsdManager.DiscoveryListener {
        override fun onServiceFound(serviceInfo: NsdServiceInfo) {
            @Suppress("DEPRECATION")
            nsdManager.resolveService(serviceInfo, resolveListener())
        }

        override fun onServiceLost(serviceInfo: NsdServiceInfo) {}
        override fun onDiscoveryStarted(serviceType: String) {}
        override fun onDiscoveryStopped(serviceType: String) {}
        override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
            running = false
        }
        override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {}
    }

    private fun resolveListener() = object : NsdManager.ResolveListener {
        override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
            // Other devices on the network announce the same service; only one on an address of
            // this device is its own daemon.
            @Suppress("DEPRECATION")
            val host = serviceInfo.host
            val own = NetworkInterface.getNetworkInterfaces().asSequence()
                .any { nic -> nic.inetAddresses.asSequence().any { it == host } }
            if (own && serviceInfo.port > 0) {
                port = serviceInfo.port
                portListener?.invoke(port)
            }
        }

        override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {}
    }
}
