/*
 * Fingerprint setup payload: a server list, a subject list, a token, a username, a password and a
 * reply subject, each possibly null.
 */
package com.tordanor.android.data_net.fingerprint.entity

import com.google.gson.annotations.SerializedName

data class FingerPrintPayloadResponse(
    @SerializedName("servers") val servers: List<String>? = null,
    @SerializedName("subjects") val subjects: List<String>? = null,
    @SerializedName("token") val token: String? = null,
    @SerializedName("username") val username: String? = null,
    @SerializedName("password") val password: String? = null,
    @SerializedName("replySubject") val replySubject: String? = null
)
