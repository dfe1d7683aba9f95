/*
 * Holds the login reply as Gson reads it from JSON. Each constructor parameter is filled from the
 * key named in its SerializedName annotation, so Kotlin property names may differ from the keys on
 * the wire. Every value is nullable, so a key missing from the reply leaves its field at the
 * default instead of failing the parse. Callers must therefore handle null for each setting.
 */
package com.tordanor.android.data_net.login.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.base_core.domain.announcement.Announcement

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor that Gson can use.
 * Keys absent from the JSON then keep their defaults: null for all fields except
 * featuredCarouselsEnabled, which stays false. Three properties are named unlike their keys:
 * tvshowEnabled reads tvShowEnabled, libraryEnabled reads libEnabled and isChatEnabled reads
 * chatEnabled. Renaming a property leaves parsing unchanged, but editing an annotation string
 * changes which key is read. timeDelta is typed Any?, so it holds whatever JSON type arrives and
 * must be checked before use.
 */
data class LoginPayloadResponse(
    @SerializedName("backgroundUrl")
    val backgroundUrl: String? = null,
    @SerializedName("subTheme")
    val subTheme: String? = null,
    @SerializedName("startPage")
    val startPage: String? = null,
    @SerializedName("themeVideoType")
    val themeVideoType: String? = null,
    @SerializedName("timezone")
    val timezone: String? = null,
    @SerializedName("toa")
    val toa: Boolean? = null,
    @SerializedName("timeDelta")
    val timeDelta: Any? = null,
    @SerializedName("catchupEnabled")
    val catchupEnabled: Boolean? = null,
    @SerializedName("tvEnabled")
    val tvEnabled: Boolean? = null,
    @SerializedName("featuredCarouselsEnabled")
    val featuredCarouselsEnabled: Boolean? = false,
    @SerializedName("subscriberPin")
    val subscriberPin: String? = null,
    @SerializedName("customVideoUrl")
    val customVideoUrl: String? = null,
    @SerializedName("epgEnabled")
    val epgEnabled: Boolean? = null,
    @SerializedName("deviceISP")
    val deviceISP: String? = null,
    @SerializedName("deviceIdentifier")
    val deviceIdentifier: String? = null,
    @SerializedName("apiVersion")
    val apiVersion: String? = null,
    @SerializedName("deviceFirmware")
    val deviceFirmware: String? = null,
    @SerializedName("packageName")
    val packageName: String? = null,
    @SerializedName("deviceExternalIP")
    val deviceExternalIP: String? = null,
    @SerializedName("backgroundColor")
    val backgroundColor: String? = null,
    @SerializedName("offset")
    val offset: String? = null,
    @SerializedName("devices")
    val devices: String? = null,
    @SerializedName("screensaver")
    val screensaver: Int? = null,
    @SerializedName("radioEnabled")
    val radioEnabled: Boolean? = null,
    @SerializedName("sessionId")
    val sessionId: String? = null,
    @SerializedName("accountNumber")
    val accountNumber: String? = null,
    @SerializedName("version")
    val version: String? = null,
    @SerializedName("logoUrl")
    val logoUrl: String? = null,
    @SerializedName("menuTheme")
    val menuTheme: String? = null,
    @SerializedName("deviceThemes")
    val deviceThemes: String? = null,
    @SerializedName("vodEnabled")
    val vodEnabled: Boolean? = null,
    @SerializedName("tvShowEnabled")
    val tvshowEnabled: Boolean? = null,
    @SerializedName("expirationTime")
    val expirationTime: String? = null,
    @SerializedName("profileId")
    val profileId: String? = null,
    @SerializedName("providerId")
    val providerId: String? = null,
    @SerializedName("subscriberName")
    val subscriberName: String? = null,
    @SerializedName("deviceModel")
    val deviceModel: String? = null,
    @SerializedName("location")
    val location: String? = null,
    @SerializedName("redirectUrl")
    val redirectUrl: String? = null,
    @SerializedName("libEnabled")
    val libraryEnabled: Boolean? = null,
    @SerializedName("remainsLockSeconds")
    val remainsLockSeconds: String? = null,
    @SerializedName("announcements")
    val announcements: List<Announcement>? = null,
    @SerializedName("tokens")
    val tokens: HashMap<String, String>? = null,
    @SerializedName("chatEnabled")
    val isChatEnabled: Boolean? = null,
    @SerializedName("subscriberId")
    val subscriberId: String? = null
)
