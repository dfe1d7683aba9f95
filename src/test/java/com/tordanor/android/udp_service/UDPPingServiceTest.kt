package com.tordanor.android.udp_service

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.StartLauncher
import com.tordanor.android.base_core.domain.udp.DeviceInfo
import com.tordanor.android.base_core.domain.udp.PlayerType
import com.tordanor.android.base_core.domain.udp.UdpListener
import com.tordanor.android.base_core.domain.udp.UdpManager
import com.tordanor.android.base_core.domain.udp.UdpMessage
import com.tordanor.android.base_core.domain.udp.UdpObject
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** "Play on TV": the phone's UdpManager finds the box's UDPPingService on this machine and sends it a channel, which opens the box player. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "television-dpad", shadows = [StartLauncher.NoTelephony::class])
class UDPPingServiceTest {
    @Test
    fun phoneFindsTheBoxAndSendsItAChannel() {
        System.setProperty("tordanor.udp.group", "239.255.67.90")
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE).edit()
            .putString("PREFS_USERDATA_PROFILE_ID_STR", "42").putString("PREFS_USERDATA_DEVICE_IDENTIFIER", "box-1").commit()
        val box = Robolectric.buildService(UDPPingService::class.java).create().startCommand(0, 1)
        val devices = mutableListOf<DeviceInfo>()
        val phone = UdpManager().apply {
            initUdpService(app)
            initData(object : UdpListener {
                override fun onDeviceReceived(deviceInfo: DeviceInfo) { devices.add(deviceInfo) }
                override fun onDeviceListRecive(devices: List<String>) {}
            })
        }

        val end = System.currentTimeMillis() + 15000
        while (devices.isEmpty() && System.currentTimeMillis() < end) {
            phone.sendMessage("ping")
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
        }
        phone.sendEventMessage(UdpMessage("play", devices.first(), UdpObject(7, "News", 1500L, PlayerType.TV.ordinal)))
        var started: Intent? = null
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            started = shadowOf(app).nextStartedActivity
        }
        phone.disconnect()
        box.destroy()

        assertEquals(StbSingleActivity::class.java.name, started!!.component?.className)
        val play = started.getParcelableExtra<UdpMessage>("udpMessage")!!
        assertEquals(listOf("box-1", "News"), listOf(play.deviceInfo?.id, play.udpObject?.mediaItemName))
    }
}
