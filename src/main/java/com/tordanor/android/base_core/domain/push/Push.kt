package com.tordanor.android.base_core.domain.push

import com.tordanor.android.base_core.domain.NavigationItems

/** Where a push notification leads: the screen and the channel to open. */
data class PushDirection(val navigationItem: NavigationItems, val channelId: Int)

interface PushProvider {
    fun getToken(pushTokenLambda: (token: String) -> Unit)
}

data class PushToken(val token: String, val pushProviderType: String)

interface PushRepository {
    suspend fun sendPushToken(token: PushToken)
}
