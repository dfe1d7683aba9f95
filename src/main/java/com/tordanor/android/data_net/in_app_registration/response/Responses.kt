/*
 * Gson replies for in-app registration: a subscriber id with a time value and period, an email
 * confirmation with remaining seconds, a status string, and a social-login app id and client
 * token. Every field may be null.
 */
package com.tordanor.android.data_net.in_app_registration.response

import com.google.gson.annotations.SerializedName

data class SubscriberEntityResponse(
    @SerializedName("id") val id: String? = null,
    @SerializedName("timeValue") val timeValue: Long? = null,
    @SerializedName("timePeriod") val timePeriod: String? = null
)

data class ConfirmationEmailResponse(
    @SerializedName("remainsSeconds") val remainsSeconds: Long? = null,
    @SerializedName("email") val email: String? = null
)

data class RegisterStatusResponse(@SerializedName("status") val status: String? = null)

data class SocialLoginResponse(
    @SerializedName("appId") val appId: String? = null,
    @SerializedName("clientToken") val clientToken: String? = null
)
