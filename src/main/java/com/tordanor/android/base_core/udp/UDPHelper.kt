/*
 * Runs a background thread that joins a multicast group on port 6789, passes each received
 * datagram not sent from this device's Wi-Fi address to a BroadcastListener, and lets callers send
 * text to the same group. run() creates the shared socket, so send() does nothing until the thread
 * has started and opened it. end() may run on another thread; the volatile flag lets run() close a
 * socket opened after end() was already called, and closing the socket is what stops the receive
 * loop.
 */
package com.tordanor.android.base_core.udp

import android.content.Context
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import com.tordanor.android.base_core.qa.SPlog
import java.io.IOException
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.net.SocketException

class UDPHelper(private val ctx: Context, private val listener: BroadcastListener, private val isTVBox: Boolean) : Thread() {

    // The group is a setting (tordanor.udp.group), so tests can point it at their own group on this machine.
    private val group = InetAddress.getByName(System.getProperty("tordanor.udp.group", "228.5.6.7"))
    @Volatile
    private var socket: MulticastSocket? = null
    @Volatile
    private var ended = false

    @Throws(IOException::class)
    fun send(msg: String) {
        val b = msg.toByteArray()
        val packet = DatagramPacket(b, b.size, group, 6789)
        // The broadcast address is computed only for this log line; the packet itself goes to the
        // multicast group.
        SPlog.d("_UDP", "send to " + getBroadcastAddress().toString())
        socket?.send(packet)
    }

    override fun run() {
        try {
            socket = MulticastSocket(6789)
            socket?.joinGroup(group)
            // Handles end() being called before the socket existed; without this the loop would
            // block in receive with nothing left to close it.
            if (ended) socket?.close()
        } catch (e: SocketException) {
            e.printStackTrace()
            socket?.close()
            return
        }
        // A close from end() makes the blocked receive throw; that error is logged, and this check
        // then sees the socket closed and leaves the loop.
        while (!socket!!.isClosed) {
            SPlog.d("_UDP", "Listen")
            try {
                val buffer = ByteArray(15000)
                val packet = DatagramPacket(buffer, buffer.size)
                socket?.receive(packet)
                val address = packet.address
                val port = packet.port
                SPlog.d("_UDP", "local ip: " + getIPAddress())
                // Ignore packets sent by this device itself
                if (address != InetAddress.getByName(getIPAddress())) {
                    val message = String(packet.data).trim { it <= ' ' }
                    SPlog.d("_UDP", "Request from: $address:$port\n message:$message")
                    // Only the first packet.length bytes are passed on, while the log text above
                    // decodes and trims the whole 15000-byte buffer.
                    listener.onReceive(String(packet.data, 0, packet.length), packet.address.hostAddress)
                }
            } catch (e: IOException) {
                SPlog.d("_UDP", "error: " + e.message)
                e.printStackTrace()
            }
        }
    }

    fun end() {
        ended = true
        socket?.close()
    }

    @Throws(IOException::class)
    fun getBroadcastAddress(): InetAddress {
        val wifi: WifiManager = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val dhcp: DhcpInfo? = wifi.dhcpInfo
        if (dhcp == null) {
            return InetAddress.getByName("255.255.255.255")
        }
        val broadcast = dhcp.ipAddress and dhcp.netmask or dhcp.netmask.inv()
        val quads = ByteArray(4)
        // Writes the int's low byte into the first octet, matching how DhcpInfo packs addresses.
        for (k in 0..3) quads[k] = (broadcast shr k * 8 and 0xff).toByte()
        return InetAddress.getByAddress(quads)
    }

    fun getIPAddress(): String {
        val IPAddress: String
        try {
            val wm: WifiManager = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            IPAddress = android.text.format.Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress())
        } catch (ex: Exception) {
            ex.printStackTrace()
            // Any exception, including a failed cast of the system service, yields an empty
            // string.
            return ""
        }
        return IPAddress
    }

    fun interface BroadcastListener {
        @Throws(IOException::class)
        fun onReceive(msg: String?, ip: String?)
    }

    companion object {
        private const val PORT = 5050
    }
}
