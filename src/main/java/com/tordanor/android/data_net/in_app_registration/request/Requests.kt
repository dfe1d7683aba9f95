/*
 * Gson request bodies for in-app registration, email verification, password reset and change, and
 * username change. Every field is nullable, and for each field named seasonId the JSON key is id.
 */
package com.tordanor.android.data_net.in_app_registration.request

import com.google.gson.annotations.SerializedName

data class SubscriberRequestBody(
    @SerializedName("email") val email: String?,
    @SerializedName("password") val password: String?,
    @SerializedName("username") val username: String?
)

/**
 * Registration check for a device by serial number and MAC address; sendEmail is the one field
 * that is never null.
 */
data class CheckRegisterRequestBody(
    @SerializedName("serialNumber") val serialNumber: String?,
    @SerializedName("macAddress") val macAddress: String?,
    @SerializedName("email") val email: String?,
    @SerializedName("password") val password: String?,
    @SerializedName("username") val username: String?,
    @SerializedName("sendEmail") val sendEmail: Boolean
)

data class IdRequestBody(@SerializedName("id") val seasonId: String?)

/**
 * Pairs an id with the verification code.
 */
data class EmailVerificationDtoRequest(
    @SerializedName("id") val id: String?,
    @SerializedName("code") val code: String?
)

data class EmailRequestDto(@SerializedName("email") val email: String?)

/**
 * newResetPassword is sent under the key password, and resetCode under the key code.
 */
data class NewPasswordRequestBody(
    @SerializedName("id") val seasonId: String?,
    @SerializedName("password") val newResetPassword: String?,
    @SerializedName("code") val resetCode: String?
)

data class ConfirmResetPasswordRequestBody(
    @SerializedName("id") val seasonId: String?,
    @SerializedName("code") val resetCode: String?
)

/**
 * isNeedLogOut is sent under the key logout.
 */
data class ChangePasswordRequest(
    @SerializedName("password") val password: String?,
    @SerializedName("newPassword") val newPassword: String?,
    @SerializedName("logout") val isNeedLogOut: Boolean?
)

data class ChangeUsernameRequest(@SerializedName("username") val username: String?)
