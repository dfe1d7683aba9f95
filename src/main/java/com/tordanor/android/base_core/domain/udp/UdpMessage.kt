package com.tordanor.android.base_core.domain.udp

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * A phone-to-box message, sent as JSON over UDP. messageType is "ping", "device" or "play";
 * deviceInfo names the box a message is meant for or comes from. Parcelled as the same JSON.
 */
class UdpMessage(
    val messageType: String?,
    val deviceInfo: DeviceInfo? = null,
    val udpObject: UdpObject? = null
) : Parcelable {
    var userInfo: UserInfo? = null
    var fromDevice: String? = null

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(Gson().toJson(this))

    companion object CREATOR : Parcelable.Creator<UdpMessage> {
        override fun createFromParcel(parcel: Parcel): UdpMessage = Gson().fromJson(parcel.readString(), UdpMessage::class.java)
        override fun newArray(size: Int): Array<UdpMessage?> = arrayOfNulls(size)
    }
}

/** What to play: mediaItemType is a PlayerType ordinal, mediaPosition the position in ms. */
data class UdpObject(
    val mediaId: Int,
    val mediaItemName: String?,
    val mediaPosition: Long,
    val mediaItemType: Int,
    val seasonId: Int? = null,
    val episodeId: Int? = null,
    val catchupChannelId: Int? = null,
    val catchupId: Int? = null,
    val catchupProgrammeId: Int? = null
)

/** The sender's profile id, which the box compares with its own. */
data class UserInfo(val id: String?, val subscriberName: String?)

interface UdpListener {
    fun onDeviceReceived(deviceInfo: DeviceInfo)
    fun onDeviceListRecive(devices: List<String>)
}

/** A box answered a ping: hand its device to the listener. */
fun handleDeviceMessage(message: UdpMessage, udpManager: UdpManager) {
    message.deviceInfo?.let { udpManager.udpListener?.onDeviceReceived(it) }
}
