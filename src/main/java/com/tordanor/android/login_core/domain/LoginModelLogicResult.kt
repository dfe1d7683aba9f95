/*
 * What each LoginModel call returns: the new state, plus an optional error message, code and error
 * type.
 */
package com.tordanor.android.login_core.domain

import com.tordanor.android.base_core.domain.InternalErrorResult

class LoginModelLogicResult(
    var loginDomainState: LoginModel.LoginDomainState,
    var errorMessage: String? = null,
    var code: String? = null,
    val loginErrorType: InternalErrorResult? = null
)
