/*
 * Push token body: the token and its provider type, both nullable.
 */
package com.tordanor.android.data_net.push

import com.google.gson.annotations.SerializedName

data class PushTokenEntity(
    @SerializedName("token") val token: String?,
    @SerializedName("pushProviderType") val pushProviderType: String?
)
