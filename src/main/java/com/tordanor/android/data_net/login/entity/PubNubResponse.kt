/*
 * Publish and subscribe keys; subscriberKey is read from the JSON key subscribeKey.
 */
package com.tordanor.android.data_net.login.entity

import com.google.gson.annotations.SerializedName

data class PubNubResponse(
    @SerializedName("publishKey") val publishKey: String? = null,
    @SerializedName("subscribeKey") val subscriberKey: String? = null
)
