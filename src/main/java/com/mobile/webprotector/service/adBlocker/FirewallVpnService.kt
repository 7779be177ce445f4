package com.mobile.webprotector.service.adBlocker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor

import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.mobile.webprotector.R
import com.mobile.webprotector.service.adBlocker.constants.ServiceConstants
import com.mobile.webprotector.service.adBlocker.constants.enums.AdBlockInterrupt
import com.mobile.webprotector.service.adBlocker.constants.enums.ServiceCommand
import com.mobile.webprotector.util.FileHelper
import com.mobile.webprotector.util.KotlinLog
import com.mobile.webprotector.util.VpnServiceUtil

import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.Reader
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.nio.ByteBuffer

/**
 * Blocks ads by answering DNS: only the tunnel's DNS server address is routed into the tunnel, so
 * every packet read from it is a DNS query. Queries for listed hosts get NXDOMAIN, the others go to
 * the active network's DNS server. The worker thread owns the tunnel; its status changes reach the
 * main thread through [handler].
 */
class FirewallVpnService : VpnService() {
    @Volatile
    private var vpnThread: Thread? = null
    @Volatile
    private var tunnel: ParcelFileDescriptor? = null
    private var notificationIntent: PendingIntent? = null

    // Messages from a worker that has since been replaced or stopped are dropped.
    private val handler = Handler(Looper.getMainLooper()) { message ->
        if (message.what == ServiceConstants.VPN_MESSAGE_CHANGED && message.obj === vpnThread)
            updateStatus(message.arg1)
        true
    }

    companion object {
        var vpnStatus = ServiceConstants.VPN_STATUS_STOPPED

        private const val NOTIFICATION_ID = 1
        private const val MAX_PACKET_SIZE = 32767
        private const val IDLE_SLEEP_MILLIS = 100L
        private const val UPSTREAM_TIMEOUT_MILLIS = 5000
        private val TUNNEL_ADDRESS = InetAddress.getByAddress(byteArrayOf(10, 111, 100, 1))
        private val TUNNEL_DNS_SERVER = InetAddress.getByAddress(byteArrayOf(10, 111, 100, 2))

        fun nextRetryTime(seconds: Int): Int = minOf(seconds * 2, ServiceConstants.MAX_RETRY_TIME)

        /** The host names of a hosts file ("0.0.0.0 host" lines, # starts a comment), lower case. */
        fun readHosts(reader: Reader): Set<String> = reader.readLines()
            .flatMap { it.substringBefore('#').trim().lowercase().split(Regex("\\s+")).drop(1) }
            .toSet()

        /** A name is blocked when it or any domain above it is listed. */
        fun isBlocked(name: String, blockedHosts: Set<String>): Boolean =
            generateSequence(name) { it.substringAfter('.', "").ifEmpty { null } }
                .any { it in blockedHosts }

        /** The UDP payload of an IPv4/UDP packet, or null for any other packet. */
        fun udpPayload(packet: ByteArray, length: Int): ByteArray? {
            if (packet[0].toInt() shr 4 != 4 || packet[9].toInt() != 17) return null
            return packet.copyOfRange(ipHeaderLength(packet) + 8, length)
        }

        /** The name asked by the first question of a DNS message, lower case. */
        fun queryName(dns: ByteArray): String? {
            val labels = ArrayList<String>()
            var i = 12
            while (i < dns.size && dns[i].toInt() != 0) {
                val end = i + 1 + (dns[i].toInt() and 0xFF)
                if (end > dns.size) return null
                labels.add(String(dns, i + 1, end - i - 1, Charsets.US_ASCII).lowercase())
                i = end
            }
            return if (i < dns.size) labels.joinToString(".") else null
        }

        /** The NXDOMAIN answer to a query: its header and first question, flagged as a response. */
        fun nxdomain(query: ByteArray): ByteArray {
            var i = 12
            while (query[i].toInt() != 0) i += (query[i].toInt() and 0xFF) + 1
            // The name's closing zero, then QTYPE and QCLASS.
            val reply = query.copyOf(i + 5)
            reply[2] = (reply[2].toInt() or 0x80).toByte()   // QR, opcode and RD kept
            reply[3] = 0x83.toByte()                         // RA, RCODE 3 (NXDOMAIN)
            reply.fill(0, 4, 12)                             // one question, no other records
            reply[5] = 1
            return reply
        }

        /** An IPv4/UDP packet carrying [payload] back to the sender of [request]. */
        fun replyPacket(request: ByteArray, payload: ByteArray): ByteArray {
            val ipHeader = ipHeaderLength(request)
            val udpLength = 8 + payload.size
            val reply = ByteArray(20 + udpLength)
            ByteBuffer.wrap(reply)
                .put(0x45).put(0).putShort(reply.size.toShort()).putInt(0)
                .put(64).put(17).putShort(0)
                .put(request, 16, 4).put(request, 12, 4)
                .put(request, ipHeader + 2, 2).put(request, ipHeader, 2)
                .putShort(udpLength.toShort()).putShort(0)
                .put(payload)
                .putShort(10, checksum(reply, 0, 20, 0).toShort())
            // The UDP checksum covers a pseudo header: both addresses, the protocol and the length.
            val pseudoHeaderSum = checksum(reply, 12, 20, 17 + udpLength).inv() and 0xFFFF
            val udpChecksum = checksum(reply, 20, reply.size, pseudoHeaderSum)
            ByteBuffer.wrap(reply).putShort(26, (if (udpChecksum == 0) 0xFFFF else udpChecksum).toShort())
            return reply
        }

        /** The Internet checksum (one's complement of the one's complement sum) of data[from, to). */
        fun checksum(data: ByteArray, from: Int, to: Int, initial: Int): Int {
            var sum = initial
            for (i in from until to step 2) {
                val low = if (i + 1 < to) data[i + 1].toInt() and 0xFF else 0
                sum += ((data[i].toInt() and 0xFF) shl 8) or low
            }
            while (sum shr 16 != 0) sum = (sum and 0xFFFF) + (sum shr 16)
            return sum.inv() and 0xFFFF
        }

        private fun ipHeaderLength(packet: ByteArray) = (packet[0].toInt() and 0x0F) * 4
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val command = intent?.getIntExtra(ServiceConstants.VPN_INTENT_KEY, ServiceCommand.START.ordinal)
            ?: ServiceCommand.START.ordinal
        when (ServiceCommand.values()[command]) {
            ServiceCommand.START -> startVpn(intent)
            ServiceCommand.STOP -> stopVpn()
        }
        return START_STICKY
    }

    override fun onDestroy() {
        stopWorker()
        super.onDestroy()
    }

    private fun startVpn(intent: Intent?) {
        notificationIntent = intent?.getParcelableExtra(ServiceConstants.VPN_NOTIFICATION_INTENT)
        setVpnEnabled(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(ServiceConstants.VPN_SERVICE_CHANNEL_ID,
                    ServiceConstants.VPN_NOTIFICATION_TITLE, NotificationManager.IMPORTANCE_LOW)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        stopWorker()
        updateStatus(ServiceConstants.VPN_STATUS_STARTING)
        vpnThread = Thread({ runVpn() }, ServiceConstants.VPN_THREAD).also { it.start() }
    }

    private fun stopVpn() {
        KotlinLog.info(ServiceConstants.VPN_TAG, "Stopping")
        setVpnEnabled(false)
        updateStatus(ServiceConstants.VPN_STATUS_STOPPING)
        stopWorker()
        stopForeground(true)
        updateStatus(ServiceConstants.VPN_STATUS_STOPPED)
        stopSelf()
    }

    private fun stopWorker() {
        vpnThread?.interrupt()
        vpnThread = null
        tunnel?.close()
        tunnel = null
    }

    private fun setVpnEnabled(enabled: Boolean) =
        getSharedPreferences(ServiceConstants.VPN_SHARED_PREFS_FILE_KEY, Context.MODE_PRIVATE).edit()
            .putBoolean(ServiceConstants.VPN_SHARED_PREFS_IS_VPN_ENABLED, enabled).apply()

    /** Main thread only: stores and broadcasts the status, and shows it while in the foreground. */
    private fun updateStatus(status: Int) {
        vpnStatus = status
        if (status != ServiceConstants.VPN_STATUS_STOPPED) {
            val notification = NotificationCompat.Builder(this, ServiceConstants.VPN_SERVICE_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_vpn)
                .setContentTitle(ServiceConstants.VPN_NOTIFICATION_TITLE)
                .setContentText(getString(VpnServiceUtil.getStringByVpnStatus(status)))
                .setContentIntent(notificationIntent)
                .build()
            startForeground(NOTIFICATION_ID, notification)
        }
        val intent = Intent(ServiceConstants.VPN_UPDATE_STATUS_INTENT)
            .putExtra(ServiceConstants.VPN_INTENT_EXTRA, status)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun postStatus(status: Int) =
        handler.obtainMessage(ServiceConstants.VPN_MESSAGE_CHANGED, status, 0, Thread.currentThread())
            .sendToTarget()

    /**
     * The worker: retries after a network error, waiting MIN_RETRY_TIME seconds and doubling the
     * wait up to MAX_RETRY_TIME while errors follow each other, until interrupted.
     */
    private fun runVpn() {
        val blockedHosts = loadBlockedHosts()
        var retryTime = ServiceConstants.MIN_RETRY_TIME
        while (true) {
            val dnsServer = activeDnsServer()
            val result = if (dnsServer == null) {
                postStatus(ServiceConstants.VPN_STATUS_WAITING_FOR_NETWORK)
                pause(ServiceConstants.MIN_RETRY_TIME * 1000L)
            } else try {
                establishTunnel().use {
                    tunnel = it
                    postStatus(ServiceConstants.VPN_STATUS_RUNNING)
                    retryTime = ServiceConstants.MIN_RETRY_TIME
                    forwardPackets(it, dnsServer, blockedHosts)
                }
            } catch (e: IOException) {
                if (Thread.currentThread().isInterrupted) {
                    AdBlockInterrupt.INTERRUPT
                } else {
                    KotlinLog.error(ServiceConstants.VPN_TAG, e, "Network error, retrying in $retryTime s")
                    postStatus(ServiceConstants.VPN_STATUS_RECONNECTING_NETWORK_ERROR)
                    pause(retryTime * 1000L).also { retryTime = nextRetryTime(retryTime) }
                }
            }
            if (result == AdBlockInterrupt.INTERRUPT) return
            postStatus(ServiceConstants.VPN_STATUS_RECONNECTING)
        }
    }

    private fun loadBlockedHosts(): Set<String> {
        val hosts = HashSet<String>()
        // Items with itemState 2 are ignored; a missing file is skipped (the user was warned).
        FileHelper.loadDefaultSettings(this)?.hosts?.items?.filter { it.itemState != 2 }?.forEach {
            try {
                FileHelper.openItemFile(this, it).use { reader -> hosts.addAll(readHosts(reader)) }
            } catch (e: IOException) {
                KotlinLog.error(ServiceConstants.VPN_TAG, e, "Cannot read ${it.location}")
            }
        }
        return hosts
    }

    /** Read before the tunnel is up, as the VPN then becomes the active network. */
    private fun activeDnsServer(): InetAddress? {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return null
        return connectivityManager.getLinkProperties(network)?.dnsServers?.firstOrNull()
    }

    private fun establishTunnel(): ParcelFileDescriptor =
        Builder()
            .setSession(ServiceConstants.VPN_NOTIFICATION_TITLE)
            .addAddress(TUNNEL_ADDRESS, 24)
            .addDnsServer(TUNNEL_DNS_SERVER)
            .addRoute(TUNNEL_DNS_SERVER, 32)
            .establish() ?: throw IOException("VPN not prepared")

    /**
     * Answers the tunnel's queries until interrupted. The tunnel is non-blocking, so a read of 0
     * bytes means no packet yet.
     */
    private fun forwardPackets(tunnel: ParcelFileDescriptor, dnsServer: InetAddress,
                               blockedHosts: Set<String>): AdBlockInterrupt {
        val input = FileInputStream(tunnel.fileDescriptor)
        val output = FileOutputStream(tunnel.fileDescriptor)
        val packet = ByteArray(MAX_PACKET_SIZE)
        while (!Thread.currentThread().isInterrupted) {
            val length = input.read(packet)
            if (length < 0) throw IOException("Tunnel closed")
            if (length == 0) {
                if (pause(IDLE_SLEEP_MILLIS) == AdBlockInterrupt.INTERRUPT) break
                continue
            }
            val query = udpPayload(packet, length) ?: continue
            val name = queryName(query) ?: continue
            val answer = if (isBlocked(name, blockedHosts)) nxdomain(query)
                         else forwardQuery(query, dnsServer, destinationPort(packet)) ?: continue
            output.write(replyPacket(packet, answer))
        }
        return AdBlockInterrupt.INTERRUPT
    }

    private fun pause(millis: Long): AdBlockInterrupt = try {
        Thread.sleep(millis)
        AdBlockInterrupt.OK
    } catch (e: InterruptedException) {
        AdBlockInterrupt.INTERRUPT
    }

    private fun destinationPort(packet: ByteArray): Int {
        val udp = ipHeaderLength(packet)
        return ((packet[udp + 2].toInt() and 0xFF) shl 8) or (packet[udp + 3].toInt() and 0xFF)
    }

    /**
     * Asks the network's DNS server on the query's own port, over a socket kept out of the tunnel.
     * An unanswered query is dropped; the client asks again.
     */
    private fun forwardQuery(query: ByteArray, dnsServer: InetAddress, port: Int): ByteArray? =
        DatagramSocket().use { socket ->
            protect(socket)
            socket.soTimeout = UPSTREAM_TIMEOUT_MILLIS
            socket.send(DatagramPacket(query, query.size, dnsServer, port))
            val answer = DatagramPacket(ByteArray(MAX_PACKET_SIZE), MAX_PACKET_SIZE)
            try {
                socket.receive(answer)
                answer.data.copyOf(answer.length)
            } catch (e: SocketTimeoutException) {
                null
            }
        }
}
