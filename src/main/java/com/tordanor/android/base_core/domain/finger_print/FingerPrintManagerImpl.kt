/*
 * Receives watermark commands over NATS on a background thread, decodes each message as JSON and
 * routes it to the listener by type. A generation counter ties each connection attempt to the
 * latest connect or disconnect call, so an attempt that finishes late closes its own connection
 * instead of installing it. Messages that arrive while no listener is set are dropped.
 */
package com.tordanor.android.base_core.domain.finger_print

import com.google.gson.Gson
import com.tordanor.android.base_core.qa.SPlog
import io.nats.client.Connection
import io.nats.client.Nats
import io.nats.client.Options
import kotlin.concurrent.thread

/**
 * Receives fingerprint commands over NATS: connects with the middleware's config, listens on its
 * subjects and hands each command to the listener. replyNats() asks, on the reply subject, for the
 * commands in force.
 */
class FingerPrintManagerImpl : FingerPrintManager {

    private var listener: FingerPrintListener? = null
    @Volatile
    private var connection: Connection? = null
    /**
     * Bumped under the instance lock by every connect and disconnect. Example: from 0,
     * connectNats's own disconnect makes 1 and the attempt takes 2; a disconnect before the thread
     * finishes makes 3, so the thread sees 2 ≠ 3 and closes its connection.
     */
    private var generation = 0
    private var config: FingerPrintConfig? = null

    override fun initData(fingerPrintListener: FingerPrintListener?) {
        listener = fingerPrintListener
    }

    override fun connectNats(config: FingerPrintConfig?) {
        // No config or no servers: returns before disconnecting, so the current connection stays.
        val servers = config?.servers?.takeIf { it.isNotEmpty() } ?: return
        disconnect()
        this.config = config
        val attempt = synchronized(this) { ++generation }
        thread(name = "fingerprint-nats") {
            try {
                val options = Options.Builder().servers(servers.toTypedArray()).apply {
                    // NATS takes a token or a user, not both: the token wins.
                    if (config.token != null) token(config.token.toCharArray())
                    else if (config.username != null && config.password != null) userInfo(config.username, config.password)
                }.build()
                val newConnection = Nats.connect(options)
                val dispatcher = newConnection.createDispatcher { message ->
                    val fingerPrint = try {
                        // Malformed JSON gives null, which is only logged below.
                        Gson().fromJson(String(message.data), FingerPrint::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    when (fingerPrint?.type) {
                        Type.SHOW_WATERMARK -> listener?.onShow(fingerPrint)
                        Type.HIDE_WATERMARK -> listener?.onHide(fingerPrint)
                        null -> SPlog.d("FingerPrint", "unreadable message on ${message.subject}")
                    }
                }
                config.subjects?.forEach { dispatcher.subscribe(it) }
                val current = synchronized(this) {
                    if (attempt == generation) {
                        connection = newConnection
                        true
                    } else false
                }
                if (!current) {
                    newConnection.close()
                    return@thread
                }
                // Runs only after the connection is installed, since replyNats publishes on it.
                replyNats()
            } catch (e: Exception) {
                // Connect or subscribe failures are only logged; nothing retries.
                SPlog.e("FingerPrint", "NATS connection failed: ${e.message}")
            }
        }
    }

    override fun replyNats() {
        val replySubject = config?.replySubject ?: return
        connection?.publish(replySubject, ByteArray(0))
    }

    override fun disconnect() {
        val old = synchronized(this) {
            generation++
            connection.also { connection = null }
        }
        old?.close()
    }
}
