package com.tordanor.android.login_ui.presenter

import com.tordanor.android.login_core.LoginUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Sends the push token on the IO dispatcher.
internal suspend fun sendPushTokenInIo(loginUseCase: LoginUseCase, token: String?) {
    // The caller suspends until the send completes; a null token still switches dispatchers.
    withContext(Dispatchers.IO) {
        sendPushTokenData(loginUseCase, token)
    }
}
