/*
 * One login body shared by every login type. loginType is sent together with device ids,
 * credentials, link, auth and security codes and an access token, all of them nullable. userName
 * is sent under the key username.
 */
package com.tordanor.android.data_net.login.entity

import com.google.gson.annotations.SerializedName

data class LoginRequestData(
    @SerializedName("loginType") val loginType: String?,
    @SerializedName("macAddress") val macAddress: String?,
    @SerializedName("serialNumber") val serialNumber: String?,
    @SerializedName("pid") val pid: String?,
    @SerializedName("username") val userName: String?,
    @SerializedName("password") val password: String?,
    @SerializedName("linkCode") val linkCode: String?,
    @SerializedName("deviceModel") val deviceModel: String?,
    @SerializedName("authCode") val authCode: String?,
    @SerializedName("securityCode") val securityCode: String?,
    @SerializedName("accessToken") val accessToken: String?
)
