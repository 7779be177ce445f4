/*
 * Runs FirewallVpnService under Robolectric with VpnTestTunnel. It checks DNS handling end to end
 * first, then the helpers that handling relies on. The end-to-end test starts a one-shot UDP
 * server as the network's DNS, starts the service with a START command and waits for RUNNING. It
 * then writes hand-built IPv4/UDP packets to VpnTestTunnel.device. exchange reads each reply and
 * checks its addresses, ports, lengths and both checksums. The static vpnStatus is reset before
 * each test and the tunnel is closed after it, because both outlive a single test.
 */
package com.mobile.webprotector

import android.content.Intent
import com.mobile.webprotector.VpnTestTunnel.device
import com.mobile.webprotector.VpnTestTunnel.loopback
import com.mobile.webprotector.service.adBlocker.FirewallVpnService
import com.mobile.webprotector.service.adBlocker.constants.ServiceConstants
import com.mobile.webprotector.service.adBlocker.constants.enums.ServiceCommand
import com.mobile.webprotector.util.FileHelper
import com.mobile.webprotector.util.VpnServiceUtil
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.DatagramPacket
import java.net.DatagramSocket
import kotlin.concurrent.thread

/** DNS through the ad-blocking tunnel, then the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowTunnelBuilder::class, ShadowTunnelDescriptor::class, ShadowProtectingVpnService::class])
class AdBlockVpnTest {

    @Before
    fun reset() {
        // vpnStatus is static, so a status left by an earlier test would otherwise carry into this
        // one.
        FirewallVpnService.vpnStatus = ServiceConstants.VPN_STATUS_STOPPED
    }

    @After
    fun close() = VpnTestTunnel.close()

    @Test
    fun listedHostsGetNxdomainOthersTheNetworkServersAnswer() {
        // The network's DNS server answers once, with the query and two bytes of its own.
        val server = DatagramSocket(0, loopback)
        // Written by the server thread; it is read only after join below, which makes the write
        // visible to the test thread.
        var answer = ByteArray(0)
        val serverThread = thread {
            val query = DatagramPacket(ByteArray(512), 512)
            server.receive(query)
            answer = query.data.copyOf(query.length) + byteArrayOf(0x5E, 0x11)
            server.send(DatagramPacket(answer, answer.size, query.socketAddress))
        }
        VpnTestTunnel.open()
        VpnTestTunnel.setNetworkDns(loopback)
        val start = Intent(RuntimeEnvironment.getApplication(), FirewallVpnService::class.java)
            .putExtra("COMMAND", ServiceCommand.START.ordinal)
        val service = Robolectric.buildService(FirewallVpnService::class.java, start).create().startCommand(0, 1)
        VpnTestTunnel.awaitStatus(ServiceConstants.VPN_STATUS_RUNNING)

        // The query is addressed to the local server's port; a blocked name should be answered
        // inside the tunnel and should never reach that server.
        val blocked = query(0x1234, "cdn.ads.example-adserver.com", server.localPort)
        val refused = exchange(blocked)
        // Same id, response with RD and RA, NXDOMAIN, one question: the one asked.
        assertArrayEquals(byteArrayOf(0x12, 0x34, 0x81.toByte(), 0x83.toByte(), 0, 1, 0, 0, 0, 0, 0, 0) +
            blocked.copyOfRange(40, blocked.size), refused.copyOfRange(28, refused.size))
        val other = exchange(query(0x4321, "www.example.org", server.localPort))
        // The server thread answers once, so it has finished after the unblocked query; the join
        // also bounds the wait at five seconds.
        serverThread.join(5000)
        server.close()
        assertArrayEquals(answer, other.copyOfRange(28, other.size))

        // Reuses the start intent with the STOP command, sent to the same service instance.
        service.withIntent(Intent(start).putExtra("COMMAND", ServiceCommand.STOP.ordinal)).startCommand(0, 2)
        assertEquals(ServiceConstants.VPN_STATUS_STOPPED, FirewallVpnService.vpnStatus)
        assertTrue(VpnTestTunnel.closed)
    }

    @Test
    fun shippedHostsAndTheirSubdomainsAreBlocked() {
        val app = RuntimeEnvironment.getApplication()
        // single() also asserts that the default settings list exactly one hosts item.
        val item = FileHelper.loadDefaultSettings(app)!!.hosts.items.single()
        val hosts = FileHelper.openItemFile(app, item).use { FirewallVpnService.readHosts(it) }
        val names = listOf("ads.example-adserver.com", "a.b.ads.example-adserver.com",
            "example-adserver.com", "notads.example-adserver.com", "www.example.org")
        // Matching stops at label boundaries: the parent domain and "notads." are not blocked,
        // while a deeper subdomain such as a.b.ads is.
        assertEquals(listOf(true, true, false, false, false), names.map { FirewallVpnService.isBlocked(it, hosts) })
        val query = query(1, "CDN.Ads.example.com", 53)
        // The port passed here does not matter; queryName reads only the DNS payload and returns
        // the name in lowercase.
        assertEquals("cdn.ads.example.com", FirewallVpnService.queryName(query.copyOfRange(28, query.size)))
    }

    @Test
    fun statusTextsAndStoppedStatuses() {
        assertEquals(listOf(R.string.vpn_service_starting, R.string.vpn_service_running,
            R.string.vpn_service_stopping, R.string.vpn_service_waiting_for_network,
            R.string.vpn_service_reconnecting, R.string.vpn_service_reconnecting_network_error,
            R.string.vpn_service_stopped), (0..6).map { VpnServiceUtil.getStringByVpnStatus(it) })
        // After a network error the screen offers to start again.
        assertEquals(listOf(ServiceConstants.VPN_STATUS_RECONNECTING_NETWORK_ERROR, ServiceConstants.VPN_STATUS_STOPPED),
            (0..6).filter { VpnServiceUtil.isServiceStopped(it) })
    }

    @Test
    fun retryWaitDoublesFromMinToMax() {
        // Example: starting from 5, each step doubles, giving 5, 10, 20, 40, 80; 160 is capped at
        // 120, and the value then stays at 120.
        val waits = generateSequence(ServiceConstants.MIN_RETRY_TIME) { FirewallVpnService.nextRetryTime(it) }
        assertEquals(listOf(5, 10, 20, 40, 80, 120, 120), waits.take(7).toList())
    }

    /** Sends a packet into the tunnel and checks the reply goes back to the asker with valid checksums. */
    private fun exchange(packet: ByteArray): ByteArray {
        device.send(DatagramPacket(packet, packet.size))
        val received = DatagramPacket(ByteArray(1500), 1500)
        device.receive(received)
        val reply = received.data.copyOf(received.length)
        // The reply's source and destination addresses are the query's destination and source
        // addresses, swapped.
        assertArrayEquals(packet.copyOfRange(16, 20) + packet.copyOfRange(12, 16), reply.copyOfRange(12, 20))
        // Big-endian words at these offsets are the IP total length, the UDP source port (the
        // query's destination port), the UDP destination port and the UDP length (the packet size
        // minus the 20-byte IP header).
        assertEquals(listOf(reply.size, word(packet, 22), 40000, reply.size - 20), listOf(2, 20, 22, 24).map { word(reply, it) })
        // Summed with its checksum, what a checksum covers gives 0xFFFF.
        assertEquals(0xFFFF, onesSum(reply.copyOf(20)))
        // The UDP pseudo-header holds both addresses, a zero byte, protocol 17 and the UDP length;
        // its checksum covers this header plus the UDP header and payload.
        val pseudoHeader = reply.copyOfRange(12, 20) + byteArrayOf(0, 17) + reply.copyOfRange(24, 26)
        assertEquals(0xFFFF, onesSum(pseudoHeader + reply.copyOfRange(20, reply.size)))
        return reply
    }

    private fun word(data: ByteArray, at: Int) = ((data[at].toInt() and 0xFF) shl 8) or (data[at + 1].toInt() and 0xFF)

    private fun onesSum(data: ByteArray): Int {
        // Appending one zero byte pads an odd length so the last word has a low byte; for an even
        // length the extra byte is never read.
        var sum = (data.indices step 2).sumOf { word(data + 0, it) }
        // Folds carries back in, as ones'-complement addition requires: 0x1FFFE becomes 0xFFFE + 1
        // = 0xFFFF.
        while (sum > 0xFFFF) sum = (sum and 0xFFFF) + (sum shr 16)
        return sum
    }

    /** An IPv4/UDP DNS query for [name] (type A) from 10.111.100.1:40000 to the tunnel's DNS. */
    private fun query(id: Int, name: String, port: Int): ByteArray {
        val labels = name.split('.').flatMap { listOf(it.length.toByte()) + it.toByteArray().toList() }
        // The DNS header sets only recursion desired and counts one question, with no answer,
        // authority or additional records.
        val dns = byteArrayOf((id shr 8).toByte(), id.toByte(), 1, 0, 0, 1, 0, 0, 0, 0, 0, 0) +
            labels + byteArrayOf(0, 0, 1, 0, 1)
        val udpLength = 8 + dns.size
        // Both checksums are left at zero. Only the low byte of each length is written, so this
        // builder only produces correct packets under 256 bytes.
        return byteArrayOf(0x45, 0, 0, (20 + udpLength).toByte(), 0, 0, 0, 0, 64, 17, 0, 0,
            10, 111, 100, 1, 10, 111, 100, 2, (40000 shr 8).toByte(), 40000.toByte(),
            (port shr 8).toByte(), port.toByte(), 0, udpLength.toByte(), 0, 0) + dns
    }
}
