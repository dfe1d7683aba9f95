/*
 * Sends the push token through the use case; a null token sends nothing.
 */
package com.tordanor.android.login_ui.presenter

import com.tordanor.android.login_core.LoginUseCase

internal suspend fun sendPushTokenData(loginUseCase: LoginUseCase, token: String?) {
    token?.let {
        loginUseCase.sendPushToken(it)
    }
}
