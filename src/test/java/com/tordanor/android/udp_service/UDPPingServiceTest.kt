package com.tordanor.android.udp_service

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.tordanor.android.StartLauncher
import com.tordanor.android.base_core.domain.udp.DeviceInfo
import com.tordanor.android.base_core.domain.udp.PlayerType
import com.tordanor.android.base_core.domain.udp.UdpListener
import com.tordanor.android.base_core.domain.udp.UdpManager
import com.tordanor.android.base_core.domain.udp.UdpMessage
import com.tordanor.android.base_core.domain.udp.UdpObject
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainFragment
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.tv_ui.presentation.stb.tv_player.StbTvPlayerFragment
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** "Play on TV": the phone's UdpManager finds the box's UDPPingService on this machine and sends it a channel, which the logged-in box plays. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
class UDPPingServiceTest : AppSessionTest() {
    @Test
    fun phoneSendsAChannelAndTheBoxPlaysIt() {
        System.setProperty("tordanor.udp.group", "239.255.67.90")
        val app = AppSession.logIn()
        app.getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE).edit()
            .putString("PREFS_USERDATA_PROFILE_ID_STR", "1").putString("PREFS_USERDATA_DEVICE_IDENTIFIER", "box-1").commit()
        val tv = Robolectric.buildActivity(StbSingleActivity::class.java).setup()
        fun screen() = tv.get().supportFragmentManager.findFragmentById(R.id.nav_host_fragmentSTB)!!.childFragmentManager.primaryNavigationFragment
        // A user with two profiles picks one first.
        runCatching { AppSession.await("the box's profile choice") { tv.get().findViewById<View>(R.id.stb_login_first_profile_btn)?.isShown == true } }
            .onSuccess { tv.get().findViewById<View>(R.id.stb_login_first_profile_btn).performClick() }
        AppSession.await("the box's home") { screen() is StbMainFragment }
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
        phone.sendEventMessage(UdpMessage("play", devices.first(), UdpObject(105, "Cinema Plus", 1500L, PlayerType.TV.ordinal)))
        var started: Intent? = null
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            started = shadowOf(app).nextStartedActivity
        }
        phone.disconnect()
        box.destroy()
        assertEquals(StbSingleActivity::class.java.name, started!!.component?.className)

        tv.newIntent(started)
        AppSession.idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(com.tordanor.android.base_ui.R.id.stb_custom_dialog_title).text.contains("Cinema Plus"))
        dialog.findViewById<View>(com.tordanor.android.base_ui.R.id.stb_custom_dialog_positive_btn).performClick()
        runCatching { AppSession.await("the box's player") { (screen() as? StbTvPlayerFragment)?.getMediaTitle() == "Cinema Plus" } }
        assertEquals("Cinema Plus", (screen() as? StbTvPlayerFragment)?.getMediaTitle() ?: screen()?.javaClass?.simpleName)
    }
}
