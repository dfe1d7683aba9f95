/*
 * Facebook login settings that LoginModel places into each credential selection state.
 */
package com.tordanor.android.login_core.domain

data class SocialLoginDto(
    val appId: String?,
    val clientToken: String?,
    val isFacebookEnabled: Boolean = false,
    val isNeedLogOutFacebook: Boolean = false
)
