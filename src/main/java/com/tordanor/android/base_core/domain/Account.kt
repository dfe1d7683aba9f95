/*
 * Account-related value types: a parcelable profile, subscriber credentials, chat user data and
 * keys, a settings error, and one splash timing constant.
 */
package com.tordanor.android.base_core.domain

import android.os.Parcel
import android.os.Parcelable

data class Profile(val id: String, var name: String) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<Profile> {
        /**
         * Fields are read in the order writeToParcel writes them, id then name; a null string read
         * back becomes empty, so a Profile never holds null.
         */
        override fun createFromParcel(parcel: Parcel): Profile = Profile(parcel.readString() ?: "", parcel.readString() ?: "")
        override fun newArray(size: Int): Array<Profile?> = arrayOfNulls(size)
    }
}

data class Subscriber(
    var id: String? = null,
    val email: String?,
    val password: String?,
    val username: String? = null,
    val authType: String? = null
)

data class ChatUserData(
    val pid: String?,
    val subscriberName: String?,
    val subscriberId: String?,
    val publishKey: String?,
    val subscribeKey: String?
)

data class ChatKeySet(val publishKey: String?, val subscriberKey: String?)

data class SettingsError(val errorCode: String?, val message: String?, val internalError: InternalErrorResult)

object AppBaseConst {
    /**
     * Splash delay, in seconds as its name states.
     */
    const val SPASH_DELAY_IN_SECONDS = 3L
}
