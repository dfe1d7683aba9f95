/*
 * Carries one continue-watching entry from the server as a Gson-mapped data class that also serves
 * as a MediaEntityResponse. Besides the item's own id, name, type and stopped time, it holds
 * optional season and show details, three image URLs and flags for favorite and ACL blocking.
 */
package com.tordanor.android.data_net.vods

import com.google.gson.annotations.SerializedName
import com.tordanor.android.data_net.base.entity.MediaEntityResponse

/**
 * No parameter has a default, so code that builds this directly must pass all twenty, using null
 * where the type allows. Only contentType, stoppedTime, contentId, length and contentName are
 * non-null. The annotations fix the JSON keys, so favorite and blockedByAcl still bind to
 * isFavorite and isBlockedByAcl even if those properties are renamed. length, year and the season
 * and episode numbers are strings, while stoppedTime is an Int.
 */
data class VodContinueWatchingResponse(@SerializedName("contentType") val contentType: String,
                                       @SerializedName("stoppedTime") val stoppedTime: Int,
                                       @SerializedName("contentId") val contentId: Int,
                                       @SerializedName("seasonId") val seasonId: Int?,
                                       @SerializedName("tvShowId") val tvShowId: Int?,
                                       @SerializedName("length") val length: String,
                                       @SerializedName("seasonName") val seasonName: String?,
                                       @SerializedName("tvShowName") val tvShowName: String?,
                                       @SerializedName("backgroundImageUrl") val backgroundImageUrl: String?,
                                       @SerializedName("landscapeImageUrl") val landscapeImageUrl: String?,
                                       @SerializedName("portraitImageUrl") val portraitImageUrl: String?,
                                       @SerializedName("contentName") val contentName: String,
                                       @SerializedName("seasonNumber") val seasonNumber: String?,
                                       @SerializedName("episodeNumber") val episodeNumber: String?,
                                       @SerializedName("isWithSeason") val isWithSeason: Boolean?,
                                       @SerializedName("description") val description: String?,
                                       @SerializedName("favorite") val isFavorite: Boolean?,
                                       @SerializedName("seasonCount") val seasonCount: Int?,
                                       @SerializedName("year") val year: String?,
                                       @SerializedName("blockedByAcl") val isBlockedByAcl: Boolean?
) : MediaEntityResponse
