/*
 * Hands the optional begin state to the use case's setBeginState and returns the DataResult it
 * gives.
 */
package com.tordanor.android.login_ui.presenter

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.login_core.LoginUseCase
import com.tordanor.android.login_core.domain.LoginModelLogicResult

internal suspend fun beginStateData(
    loginUseCase: LoginUseCase,
    beginState: NavigationItems?
): DataResult<LoginModelLogicResult> {
    // A null beginState goes through unchecked.
    return loginUseCase.setBeginState(beginState)
}
