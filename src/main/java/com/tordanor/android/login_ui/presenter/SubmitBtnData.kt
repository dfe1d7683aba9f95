/*
 * Forwards the login form values, any of which may be null, to the login use case in the same
 * order and returns its wrapped result unchanged.
 */
package com.tordanor.android.login_ui.presenter

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.login_core.LoginUseCase
import com.tordanor.android.login_core.domain.LoginModelLogicResult

suspend fun submitBtnData(logic: LoginUseCase, pid: String?, userName: String?, password: String?, linkCode: String?,
                          accessToken: String?): DataResult<LoginModelLogicResult> {
    return logic.login(pid, userName, password, linkCode, accessToken)
}
