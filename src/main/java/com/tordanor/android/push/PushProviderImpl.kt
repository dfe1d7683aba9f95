/*
 * Implements PushProvider by passing token requests to PushFirebaseUtils, with the application as
 * context.
 */
package com.tordanor.android.push

import android.content.Context
import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.base_core.domain.push.PushProvider

class PushProviderImpl(var appTordanor: ApplicationTordanor) : PushProvider {

    override fun getToken(pushTokenLambda: (token: String) -> Unit) {
        PushFirebaseUtils.getTocken(appTordanor as Context, pushTokenLambda)
    }
}
