/*
 * Runs the logged-in StbSingleActivity as a TV box against a nats-server started on loopback once
 * for the class. A test client subscribes to "fingerprint.reply", and the box's connection is
 * taken as made once a reply request appears there. Then a SHOW_WATERMARK command is published on
 * "fingerprint", and the test waits until the overlay view's text contains the message and checks
 * that the view is visible.
 */
package com.tordanor.android.base_core.domain.finger_print

import android.view.View
import com.tordanor.android.StartLauncher
import com.tordanor.android.base_ui.stb.custom_views.FingerPrintLightView
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import io.nats.client.Nats
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.ServerSocket
import java.time.Duration

/** The box, logged in, takes its NATS settings from the middleware; a SHOW_WATERMARK sent there shows the overlay. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
class FingerPrintOverlayTest : AppSessionTest() {
    companion object {
        /**
         * The free port is picked once, at class load, and baked into the URL, which is used both
         * for the server and the system property.
         */
        private val url = "nats://127.0.0.1:${ServerSocket(0).use { it.localPort }}"
        private lateinit var nats: Process

        @BeforeClass
        @JvmStatic
        fun servers() {
            nats = ProcessBuilder("nats-server", "-a", "127.0.0.1", "-p", url.substringAfterLast(':')).redirectErrorStream(true).start()
            // Set before any test runs, so code that reads tordanor.nats.url connects to this
            // server.
            System.setProperty("tordanor.nats.url", url)
        }

        @AfterClass
        @JvmStatic
        fun stop() {
            // Ends the nats-server process after every test in the class has run.
            nats.destroy()
        }
    }

    @Test
    fun showCommandShowsTheOverlay() {
        val client = generateSequence { runCatching { Nats.connect(url) }.getOrNull().also { if (it == null) Thread.sleep(100) } }.take(100).first()
        // Subscribed and flushed before login, so the box's first reply request cannot slip past.
        val replies = client.subscribe("fingerprint.reply")
        client.flush(Duration.ofSeconds(2))
        AppSession.logIn()
        val activity = Robolectric.buildActivity(StbSingleActivity::class.java).setup().get()
        var connected = false
        // The flag latches, so once one reply is seen the condition stays true; each check waits
        // at most 20 ms for a message.
        AppSession.await("the box's fingerprint connection") { connected = connected || replies.nextMessage(Duration.ofMillis(20)) != null; connected }

        val overlay = activity.findViewById<FingerPrintLightView>(R.id.stb_activity_fingerprint_view)
        // appWide is true in this command.
        client.publish("fingerprint", """{"id":"1","type":"SHOW_WATERMARK","payload":{"id":"p1","appWide":true,"appearance":{"message":"Mark","type":"STATIC"}}}""".toByteArray())
        // fpTextView may still be null, so the check uses safe calls and treats null as not shown
        // yet.
        AppSession.await("the overlay") { overlay.fpTextView?.text?.contains("Mark") == true }
        assertEquals(View.VISIBLE, overlay.visibility)
        client.close()
    }
}
