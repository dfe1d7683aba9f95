/*
 * Forwards to the use case's acceptTOA call and hands its DataResult back unchanged, suspending
 * until it completes.
 */
package com.tordanor.android.login_ui.presenter

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.login_core.LoginUseCase
import com.tordanor.android.login_core.domain.LoginModelLogicResult

internal suspend fun acceptTOAData(loginUseCase: LoginUseCase): DataResult<LoginModelLogicResult> {
    return loginUseCase.acceptTOA()
}
