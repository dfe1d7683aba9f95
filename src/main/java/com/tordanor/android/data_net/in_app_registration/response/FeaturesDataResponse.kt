/*
 * Maps three server feature flags from JSON onto Boolean properties.
 */
package com.tordanor.android.data_net.in_app_registration.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so any flag missing from the JSON stays false.
 */
data class FeaturesDataResponse(

    @SerializedName("registrationEnabled")
    val isRegistrationEnabled: Boolean = false,

    @SerializedName("resetPasswordEnabled")
    val isResetPasswordEnabled: Boolean = false,

    @SerializedName("facebookLoginEnabled")
    val isFacebookEnabled: Boolean = false
)
