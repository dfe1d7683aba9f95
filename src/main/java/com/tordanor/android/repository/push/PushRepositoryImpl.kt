/*
 * Forwards a push token to PushNetDataSource; the call is suspend, so callers need a coroutine,
 * and it returns no result.
 */
package com.tordanor.android.repository.push

import com.tordanor.android.base_core.domain.push.PushRepository
import com.tordanor.android.base_core.domain.push.PushToken
import com.tordanor.android.repository.push.data_source.PushNetDataSource

import javax.inject.Inject

class PushRepositoryImpl @Inject constructor(
    var dataSource : PushNetDataSource
) : PushRepository {
    override suspend fun sendPushToken(token: PushToken) {
        dataSource.sendPushToken(token)
    }
}
