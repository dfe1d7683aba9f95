/*
 * Declares the contract ErrorPresenterImpl fulfils for building error screen models and reaching
 * SystemProvider.
 */
package com.tordanor.android.error_feature.presenter

import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.error_core.Entity.ErrorScreenModel

interface ErrorPresenter {
    fun getErrorScreenModel(internalError: InternalErrorResult?): ErrorScreenModel
    fun onSpamBlockFinish(): ErrorScreenModel
    /**
     * The default of true declared here also applies to implementations, because Kotlin overrides
     * inherit defaults.
     */
    fun onErrorConnection(connectionResult: Boolean, withServerPing: Boolean = true): ErrorScreenModel?
    fun getSystemProvider(): SystemProvider
}
