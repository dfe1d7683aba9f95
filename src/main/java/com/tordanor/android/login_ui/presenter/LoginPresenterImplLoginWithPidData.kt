/*
 * Forwards a pid string, unchecked, to the use case's loginWithPidUseCase and returns the
 * DataResult unchanged, suspending until it completes.
 */
package com.tordanor.android.login_ui.presenter

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.login_core.LoginUseCase
import com.tordanor.android.login_core.domain.LoginModelLogicResult

internal suspend fun loginWithPidData(
    loginUseCase: LoginUseCase,
    pid: String
): DataResult<LoginModelLogicResult> {
    return loginUseCase.loginWithPidUseCase(pid)
}
