/*
 * Passes a user name and password to loginWithUsrPswUseCase and returns its DataResult as is.
 */
package com.tordanor.android.login_ui.presenter

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.login_core.LoginUseCase
import com.tordanor.android.login_core.domain.LoginModelLogicResult

internal suspend fun loginUsrPswData(
    loginUseCase: LoginUseCase,
    userName: String,
    password: String
): DataResult<LoginModelLogicResult> {
    // Argument order matters: userName first, then password.
    return loginUseCase.loginWithUsrPswUseCase(userName, password)
}
