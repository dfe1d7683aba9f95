/*
 * Runs the phone's UdpManager against a UDPHelper acting as the box in the same process. The box's
 * callback parses each message, keeps every message that is not a device answer, and replies with
 * a device answer. The phone resends a play message every 200 ms until a device arrives or 15
 * seconds pass, and then both sides are closed before the asserts.
 */
package com.tordanor.android.base_core.domain.udp

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.tordanor.android.base_core.udp.UDPHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Collections

/** Phone side of "play on TV": UdpManager sends over UDPHelper to a box's helper on this machine and takes its device answer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UdpManagerTest {
    @Test
    fun playMessageReachesTheBoxAndTheBoxAnswerNamesItsDevice() {
        // Set before either side is created, so both use this multicast group.
        System.setProperty("tordanor.udp.group", "239.255.67.89")
        val context = ApplicationProvider.getApplicationContext<Application>()
        // The phone reads its profile id from these preferences; "42" must come back as the play
        // message's userInfo.id.
        context.getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE).edit().putString("PREFS_USERDATA_PROFILE_ID_STR", "42").commit()
        // Synchronized, because the box callback adds from the helper's thread while the test
        // thread reads.
        val atBox = Collections.synchronizedList(mutableListOf<UdpMessage>())
        // lateinit lets the callback call send on the helper it belongs to.
        lateinit var box: UDPHelper
        box = UDPHelper(context, { msg, _ ->
            val message = Gson().fromJson(msg, UdpMessage::class.java)
            // Device messages are skipped, so the box answers only other kinds and a device answer
            // never triggers another answer.
            if (message.messageType != "device") {
                atBox.add(message)
                box.send(Gson().toJson(UdpMessage("device", DeviceInfo("box-1", "Living room"))))
            }
        }, true).apply { start() }
        val devices = mutableListOf<DeviceInfo>()
        val phone = UdpManager().apply {
            initUdpService(context)
            initData(object : UdpListener {
                override fun onDeviceReceived(deviceInfo: DeviceInfo) { devices.add(deviceInfo) }
                override fun onDeviceListRecive(devices: List<String>) {}
            })
        }

        // The helper opens its socket on its own thread; until then a send goes nowhere, so the phone repeats it.
        val end = System.currentTimeMillis() + 15000
        while (devices.isEmpty() && System.currentTimeMillis() < end) {
            phone.sendEventMessage(UdpMessage("play", DeviceInfo("box-1", "Living room"), UdpObject(7, "News", 1500L, PlayerType.TV.ordinal)))
            Thread.sleep(200)
            // Idles the main looper each round, so anything the manager posts there runs before
            // the next check.
            shadowOf(Looper.getMainLooper()).idle()
        }
        phone.disconnect()
        box.end()

        // The phone may have sent several play messages before the answer came; only the first one
        // that reached the box is checked.
        val play = atBox.first()
        assertEquals(listOf("play", "42", "box-1"), listOf(play.messageType, play.userInfo?.id, play.deviceInfo?.id))
        assertEquals(UdpObject(7, "News", 1500L, PlayerType.TV.ordinal), play.udpObject)
        assertEquals("Living room", devices.first().deviceName)
    }
}
