/*
 * Runs a thread that binds a broadcast-enabled datagram socket to serverPort and answers every
 * received packet with an empty datagram sent back to its sender. The loop continues while running
 * is true, but setRunning1(false) only takes effect after the next packet arrives, because
 * receive() blocks. Any socket or I/O error ends the thread, and the finally block closes the
 * socket whenever it was created.
 */
package com.tordanor.android.base_core.udp

import android.util.Log
import com.tordanor.android.base_core.qa.SPlog
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException

class UdpServerThread(var serverPort: Int) : Thread() {
    var running = false
    var socket: DatagramSocket? = null
    fun setRunning1(running: Boolean) {
        this.running = running
    }

    override fun run() {
        running = true

        try {
            SPlog.d("UDP", "Starting UDP Server");
            // Binds to the limited broadcast address instead of the wildcard address.
            socket = DatagramSocket(serverPort, InetAddress.getByName("255.255.255.255")).apply { broadcast = true }
            SPlog.d("UDP", "UDP Server is running $socket");
            while (running) {
                val buffer = ByteArray(15000)
                val packet = DatagramPacket(buffer, buffer.size)
                socket!!.receive(packet)
                val address = packet.address
                val port = packet.port
                SPlog.d("UDP", "Request from: $address:$port\n")
                val message = String(packet.data).trim { it <= ' ' }
                SPlog.d("UDP", "Request from: $address:$port\n message:$message")
                val response = ""
                val send: DatagramPacket
                // The reply has a zero-length payload and goes to the request's source address and
                // port.
                send = DatagramPacket(response.toByteArray(), response.length, address, port)
                socket!!.send(send)

            }
            Log.e("UDP", "UDP Server ended");
        } catch (e: SocketException) {
            e.printStackTrace();
        } catch (e: IOException) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                socket!!.close();
                Log.e("UDP", "socket.close()");
            }
        }
    }
}
