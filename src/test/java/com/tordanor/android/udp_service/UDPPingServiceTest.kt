package com.tordanor.android.udp_service

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.tordanor.android.StartLauncher
import com.tordanor.android.base_core.domain.udp.DeviceInfo
import com.tordanor.android.base_core.domain.udp.PlayerType
import com.tordanor.android.base_core.domain.udp.UdpListener
import com.tordanor.android.base_core.domain.udp.UdpManager
import com.tordanor.android.base_core.domain.udp.UdpMessage
import com.tordanor.android.base_core.domain.udp.UdpObject
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.getServerUrl
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainFragment
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.tv_ui.presentation.stb.tv_player.StbTvPlayerFragment
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** "Play on TV": the phone's UdpManager finds the box's UDPPingService on this machine and sends it channels; the logged-in box plays those addressed to it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
class UDPPingServiceTest : AppSessionTest() {
    @Test
    fun phoneSendsChannelsAndTheBoxPlaysThoseAddressedToIt() {
        System.setProperty("tordanor.udp.group", "239.255.67.90")
        // Another box of the same subscriber signed in at the server: its identifier, as the server gave it.
        val otherBox = runBlocking {
            ApiGetImpl(AppSession.app, getServerUrl(), AppSession.app.announcementsProcessing, AppSession.app.systemProvider)
                .login("02:00:00:00:00:02", "other-box", null, "demo", "demo1234", null, "Other box", null, null, "stb", null)
        }.data!!.loginData!!.deviceIdentifier
        val app = AppSession.logIn()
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
        // The phone lists the boxes that answer its ping; the user picks this one.
        val thisBox = app.getSharedPreferences("Shared_Pref", Context.MODE_PRIVATE).getString("PREFS_USERDATA_DEVICE_IDENTIFIER", null)
        fun ping() = AppSession.await("the box's answer to a ping: ${devices.map { it.id }}") { devices.any { it.id == thisBox } || phone.sendMessage("ping").let { false } }
        ping()
        /** The phone plays [channel] on [device]; the box asks, the user presses Play, and its player shows the channel. */
        fun play(device: DeviceInfo, channel: UdpObject) {
            phone.sendEventMessage(UdpMessage("play", device, channel))
            var started: Intent? = null
            // The box takes the message on its own thread: wait in real time (the looper's clock runs ahead of it).
            repeat(150) { if (started == null) { Thread.sleep(100); started = shadowOf(app).nextStartedActivity } }
            assertEquals(channel.mediaItemName, started!!.getParcelableExtra<UdpMessage>("udpMessage")!!.udpObject!!.mediaItemName)
            tv.newIntent(started)
            AppSession.idle()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.findViewById<TextView>(com.tordanor.android.base_ui.R.id.stb_custom_dialog_title).text.contains(channel.mediaItemName!!))
            dialog.findViewById<View>(com.tordanor.android.base_ui.R.id.stb_custom_dialog_positive_btn).performClick()
            runCatching { AppSession.await("the box's player") { (screen() as? StbTvPlayerFragment)?.getMediaTitle() == channel.mediaItemName } }
            assertEquals(channel.mediaItemName, (screen() as? StbTvPlayerFragment)?.getMediaTitle() ?: screen()?.javaClass?.simpleName)
        }

        // The box refuses what the phone sends the other box, takes what it sends this one, and a second channel switches its open player.
        phone.sendEventMessage(UdpMessage("play", DeviceInfo(otherBox, "Other box"), UdpObject(104, "Arena", 0L, PlayerType.TV.ordinal)))
        devices.clear()
        ping()
        play(devices.first { it.id == thisBox }, UdpObject(105, "Cinema Plus", 1500L, PlayerType.TV.ordinal))
        play(devices.first { it.id == thisBox }, UdpObject(103, "Sport One", 0L, PlayerType.TV.ordinal))
        phone.disconnect()
        box.destroy()
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
