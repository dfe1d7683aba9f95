/*
 * Checks the path of a phone play message: a Gson JSON round trip, a Parcel round trip, and
 * createUdpDirection, which must turn it into a TV player direction. It also checks that a device
 * answer given to handleDeviceMessage reaches the manager's listener.
 */
package com.tordanor.android.base_core.domain.udp

import android.app.Application
import android.os.Parcel
import com.google.gson.Gson
import com.tordanor.android.base_core.domain.NavigationItems
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UdpMessageTest {

    @Test
    fun playMessageFromThePhoneOpensThePlayerOnTheBox() {
        // The phone sends JSON; the box parses it and hands it on to its activity as a parcel.
        val sent = UdpMessage(
            messageType = "play",
            deviceInfo = DeviceInfo("box-1", "Living room"),
            udpObject = UdpObject(mediaId = 42, mediaItemName = "News", mediaPosition = 90_000L, mediaItemType = PlayerType.TV.ordinal)
        ).apply {
            // userInfo and fromDevice are set after construction, and both must survive the JSON
            // and parcel round trips.
            userInfo = UserInfo("profile-7", "Ann")
            fromDevice = "Phone"
        }
        val received = Gson().fromJson(Gson().toJson(sent), UdpMessage::class.java)
        val parcel = Parcel.obtain()
        received.writeToParcel(parcel, 0)
        // Rewinding to the start is needed before reading back what was written.
        parcel.setDataPosition(0)
        val delivered = UdpMessage.CREATOR.createFromParcel(parcel)

        assertEquals("play", delivered.messageType)
        assertEquals("box-1", delivered.deviceInfo?.id)
        assertEquals("profile-7", delivered.userInfo?.id)
        assertEquals("Phone", delivered.fromDevice)
        // A TV media type must give TV_PLAYER; mediaId becomes channelId, and mediaPosition
        // becomes videoProgress.
        val direction = createUdpDirection(delivered.udpObject!!)
        assertNotNull(direction)
        assertEquals(NavigationItems.TV_PLAYER, direction!!.navigationItem)
        assertEquals(42, direction.channelId)
        assertEquals("News", direction.itemName)
        assertEquals(90_000L, direction.videoProgress)
    }

    @Test
    fun deviceAnswerReachesTheListener() {
        val manager = UdpManager()
        var found: DeviceInfo? = null
        manager.initData(object : UdpListener {
            override fun onDeviceReceived(deviceInfo: DeviceInfo) {
                found = deviceInfo
            }
            override fun onDeviceListRecive(devices: List<String>) {}
        })
        val answer = Gson().fromJson(Gson().toJson(UdpMessage("device", DeviceInfo("box-1", "Living room"))), UdpMessage::class.java)
        // The listener is checked right after the call, so the device must be delivered
        // synchronously.
        handleDeviceMessage(answer, manager)
        assertEquals("Living room", found?.deviceName)
    }
}
