/*
 * Runs FingerPrintManagerImpl against a real nats-server process on loopback and a plain NATS
 * client that plays the middleware. The test client subscribes to the reply subject, the manager
 * connects and must ask there for the current commands, and then show, malformed and hide messages
 * are published on the box subject. Listener calls are collected in a queue and read in order.
 */
package com.tordanor.android.base_core.domain.finger_print

import android.app.Application
import io.nats.client.Nats
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/** FingerPrintManagerImpl against Debian's nats-server on loopback (started here; .ci/run installs it). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FingerPrintManagerImplTest {
    /**
     * Opening a ServerSocket on port 0 and closing it gives a port that was free a moment ago for
     * nats-server to bind.
     */
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * Started when the test instance is built; JUnit builds one per test, so each test gets its
     * own server, which stop() destroys.
     */
    private val server = ProcessBuilder("nats-server", "-a", "127.0.0.1", "-p", "$port").redirectErrorStream(true).start()
    private val url = "nats://127.0.0.1:$port"

    @After
    fun stop() {
        server.destroy()
    }

    @Test
    fun showAndHideCommandsReachTheListenerAndTheReplyAsksForTheCurrentOnes() {
        val shown = ArrayBlockingQueue<Pair<String, FingerPrint>>(4)
        val client = connect()
        // Subscribing and flushing before the manager connects makes sure its reply request is not
        // missed.
        val replies = client.subscribe("fp.reply")
        client.flush(Duration.ofSeconds(2))

        val manager = FingerPrintManagerImpl()
        manager.initData(object : FingerPrintListener {
            override fun onShow(fingerPrint: FingerPrint) { shown.add("show" to fingerPrint) }
            override fun onHide(fingerPrint: FingerPrint) { shown.add("hide" to fingerPrint) }
        })
        // The manager gets one server URL and one subject, and "fp.reply" as the subject on which
        // it asks for the current commands.
        manager.connectNats(FingerPrintConfig(listOf(url), listOf("fp.box"), null, null, null, "fp.reply"))
        assertNotNull("no reply request", replies.nextMessage(Duration.ofSeconds(10)))

        client.publish("fp.box", """{"id":"1","type":"SHOW_WATERMARK","payload":{"id":"p1","appearance":{"message":"Mark","type":"STATIC"}}}""".toByteArray())
        // The malformed message sits between show and hide; the hide must still arrive, so a bad
        // message must not end the subscription.
        client.publish("fp.box", "not json".toByteArray())
        client.publish("fp.box", """{"id":"2","type":"HIDE_WATERMARK","payload":{"id":"p1"}}""".toByteArray())
        val show = shown.poll(10, TimeUnit.SECONDS)!!
        assertEquals("show" to "Mark", show.first to show.second.payload.appearance?.message)
        // For the hide, the command's own id "2" is checked, not the payload id "p1".
        assertEquals("hide" to "2", shown.poll(10, TimeUnit.SECONDS)!!.let { it.first to it.second.id })
        manager.disconnect()
        client.close()
    }

    /**
     * The server process may not be listening yet, so connecting is retried every 100 ms for up to
     * 10 seconds, and the last exception is rethrown after that.
     */
    private fun connect(): io.nats.client.Connection {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            try {
                return Nats.connect(url)
            } catch (e: Exception) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(100)
            }
        }
    }
}
