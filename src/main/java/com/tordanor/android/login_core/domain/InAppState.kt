/*
 * Steps of in-app registration: Creating fills the form, and Verify adds the code retrieval time;
 * both keep the server's registration data.
 */
package com.tordanor.android.login_core.domain

import com.tordanor.android.login_core.entity.RegisterData

sealed class InAppState(open val registerData: RegisterData?) {
    data class Creating(override val registerData: RegisterData?) : InAppState(registerData)
    data class Verify(val codeTimeRetrieve: Long?, override val registerData: RegisterData?) : InAppState(registerData)
}
