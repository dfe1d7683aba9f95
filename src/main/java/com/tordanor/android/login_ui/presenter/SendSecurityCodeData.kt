/*
 * Passes a security code, which may be null, straight to the login use case and returns its
 * wrapped login result unchanged.
 */
package com.tordanor.android.login_ui.presenter

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.login_core.LoginUseCase
import com.tordanor.android.login_core.domain.LoginModelLogicResult

suspend fun sendSecurityCodeData(logic: LoginUseCase, securityCode: String?): DataResult<LoginModelLogicResult> {
    return logic.sendSecurityCode(securityCode)
}
