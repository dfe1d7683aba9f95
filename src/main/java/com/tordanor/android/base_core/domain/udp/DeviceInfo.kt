/*
 * Carries a device's id and display name between Android components as a Parcelable. writeToParcel
 * writes the id and then the name, and CREATOR reads them back in that same order.
 */
package com.tordanor.android.base_core.domain.udp

import android.os.Parcel
import android.os.Parcelable

class DeviceInfo (val id:String?, val deviceName:String) : Parcelable {



    override fun describeContents(): Int = 0

    override fun writeToParcel(out: android.os.Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(deviceName)
    }



    companion object CREATOR : Parcelable.Creator<DeviceInfo> {
        override fun createFromParcel(parcel: android.os.Parcel): DeviceInfo {
            return DeviceInfo(
                parcel.readString(),
                parcel.readString() ?: "")
        }

        override fun newArray(size: Int): Array<DeviceInfo?> = arrayOfNulls(size)
    }
}
