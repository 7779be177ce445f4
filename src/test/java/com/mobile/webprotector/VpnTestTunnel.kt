package com.mobile.webprotector

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.CloseGuard
import com.mobile.webprotector.service.adBlocker.FirewallVpnService
import com.mobile.webprotector.service.adBlocker.constants.ServiceConstants
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowParcelFileDescriptor
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import java.io.FileDescriptor
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.channels.DatagramChannel

/** Robolectric's establish() gives no tunnel: this one gives VpnTestTunnel's. */
@Implements(VpnService.Builder::class)
class ShadowTunnelBuilder {
    @Implementation
    protected fun establish(): ParcelFileDescriptor? = VpnTestTunnel.tunnel
}

/** The real protect(DatagramSocket) needs Android's socket internals. */
@Implements(VpnService::class)
class ShadowProtectingVpnService : ShadowVpnService() {
    @Implementation
    protected fun protect(socket: DatagramSocket): Boolean = true
}

/** Closing the tunnel's raw descriptor needs java.io opened to Robolectric: it is only noted. */
@Implements(ParcelFileDescriptor::class)
class ShadowTunnelDescriptor : ShadowParcelFileDescriptor() {
    @RealObject
    private lateinit var real: ParcelFileDescriptor

    @Implementation
    override fun close() {
        if (fileDescriptor !== VpnTestTunnel.descriptor) return super.close()
        VpnTestTunnel.closed = true
        ReflectionHelpers.getField<CloseGuard>(real, "mGuard").close()
    }
}

/**
 * The tunnel is a UDP socket on 127.0.0.1 connected to [device], the test's end: like a TUN
 * device, each read gives one packet and each write sends one.
 */
object VpnTestTunnel {
    val loopback: InetAddress = InetAddress.getLoopbackAddress()
    var tunnel: ParcelFileDescriptor? = null
    var descriptor: FileDescriptor? = null
    var closed = false
    lateinit var device: DatagramSocket
    private var channel: DatagramChannel? = null

    fun open() {
        device = DatagramSocket(0, loopback).apply { soTimeout = 5000 }
        val channel = DatagramChannel.open().bind(InetSocketAddress(loopback, 0)).connect(device.localSocketAddress)
        device.connect(channel.localAddress)
        // java.nio shows no channel's descriptor; Unsafe reads it without opening java.base.
        val unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }
        val unsafe = unsafeField.get(null) as sun.misc.Unsafe
        @Suppress("DEPRECATION")
        descriptor = unsafe.getObject(channel, unsafe.objectFieldOffset(channel.javaClass.getDeclaredField("fd"))) as FileDescriptor
        this.channel = channel
        closed = false
        tunnel = ParcelFileDescriptor(descriptor)
    }

    /** Ends the worker (a packet wakes its blocking read), then frees the sockets. */
    fun close() {
        val workers = Thread.getAllStackTraces().keys.filter { it.name == ServiceConstants.VPN_THREAD }
        workers.forEach { it.interrupt() }
        channel?.let { device.send(DatagramPacket(byteArrayOf(0), 1)) }
        workers.forEach { it.join(5000) }
        channel?.close()
        if (channel != null) device.close()
        channel = null
        tunnel = null
        descriptor = null
    }

    /** Makes [server] the active network's DNS server. */
    fun setNetworkDns(server: InetAddress) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setLinkProperties(cm.activeNetwork, LinkProperties().apply { addDnsServer(server) })
    }

    /** Lets the worker's status messages through until [status] comes. */
    fun awaitStatus(status: Int) {
        val deadline = System.currentTimeMillis() + 5000
        while (FirewallVpnService.vpnStatus != status && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(status, FirewallVpnService.vpnStatus)
    }
}
