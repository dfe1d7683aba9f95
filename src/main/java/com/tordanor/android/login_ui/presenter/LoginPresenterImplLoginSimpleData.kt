/*
 * Runs the use case's loginSimple, which takes no credentials here, and returns its DataResult
 * unchanged, suspending until it finishes.
 */
package com.tordanor.android.login_ui.presenter

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.login_core.LoginUseCase
import com.tordanor.android.login_core.domain.LoginModelLogicResult

internal suspend fun loginSimpleData(loginUseCase: LoginUseCase): DataResult<LoginModelLogicResult> {
    return loginUseCase.loginSimple()
}
