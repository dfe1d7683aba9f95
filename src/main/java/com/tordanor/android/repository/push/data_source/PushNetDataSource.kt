/*
 * Sends the device push token to the server through ApiGet and returns the API's DataResult as it
 * is.
 */
package com.tordanor.android.repository.push.data_source

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.push.PushToken
import com.tordanor.android.repository.gateways.net.ApiGet
import javax.inject.Inject

class PushNetDataSource @Inject constructor(private var api: ApiGet) {

    suspend fun sendPushToken(token: PushToken): DataResult<Unit> = api.sendPushToken(token)
}
