/*
 * Fetches the country map through the use case, returning only the result's nullable data field.
 */
package com.tordanor.android.login_ui.presenter

import com.tordanor.android.login_core.LoginUseCase

internal suspend fun getCountriesData(loginUseCase: LoginUseCase): java.util.HashMap<String, String>? {
    return loginUseCase.getCountries().data
}
