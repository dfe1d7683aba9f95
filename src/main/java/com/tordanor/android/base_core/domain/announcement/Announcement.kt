/*
 * Server announcements, parcelable so they can pass between Android components, and a list of them
 * with a token map.
 */
package com.tordanor.android.base_core.domain.announcement

import android.os.Parcel
import android.os.Parcelable

enum class AnnouncementType { Disabled, Reminder }

data class Announcement(val subject: String?, val message: String?, val type: AnnouncementType?) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(subject)
        out.writeString(message)
        // The type is written as its enum name or null; createFromParcel maps it back with
        // valueOf, which throws on a name not in AnnouncementType.
        out.writeString(type?.name)
    }

    companion object CREATOR : Parcelable.Creator<Announcement> {
        override fun createFromParcel(parcel: Parcel): Announcement =
            Announcement(parcel.readString(), parcel.readString(), parcel.readString()?.let { AnnouncementType.valueOf(it) })

        override fun newArray(size: Int): Array<Announcement?> = arrayOfNulls(size)
    }
}

data class AnnouncementList(val announcements: List<Announcement>?, val tokens: HashMap<String, String>?)
