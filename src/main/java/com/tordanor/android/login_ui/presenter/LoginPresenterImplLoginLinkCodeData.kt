/*
 * Forwards a link code, unchecked, to the use case's loginWithLinkCodeUseCase and returns its
 * DataResult as is, suspending until done.
 */
package com.tordanor.android.login_ui.presenter

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.login_core.LoginUseCase
import com.tordanor.android.login_core.domain.LoginModelLogicResult

internal suspend fun loginLinkCodeData(
    loginUseCase: LoginUseCase,
    linkCode: String
): DataResult<LoginModelLogicResult> {
    return loginUseCase.loginWithLinkCodeUseCase(linkCode)
}
