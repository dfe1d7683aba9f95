/*
 * Server feature switches that setupIsFeaturesData stores and uses to decide the Facebook setup.
 */
package com.tordanor.android.login_core.domain

data class FeaturesDataDto(
    val isRegistrationEnabled: Boolean,
    val isResetPasswordEnabled: Boolean,
    val isFacebookLoginEnable: Boolean
)
