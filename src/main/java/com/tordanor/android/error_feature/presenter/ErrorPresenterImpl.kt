/*
 * Implements ErrorPresenter by passing each call one-to-one to the injected ErrorUseCase, adding
 * no logic or state.
 */
package com.tordanor.android.error_feature.presenter

import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.error_core.Entity.ErrorScreenModel
import com.tordanor.android.error_core.ErrorUseCase

import javax.inject.Inject

/**
 * useCase is public so the view models can expose it directly.
 */
class ErrorPresenterImpl @Inject constructor(val useCase: ErrorUseCase) :
        ErrorPresenter {

    override fun getErrorScreenModel(internalError: InternalErrorResult?): ErrorScreenModel {
        return useCase.getErrorScreenModel(internalError)
    }

    override fun onSpamBlockFinish(): ErrorScreenModel {
        return useCase.onSpamBlockFinish()
    }

    /**
     * No default is redeclared, since Kotlin forbids that on overrides; callers typed as
     * ErrorPresenter get true.
     */
    override fun onErrorConnection(connectionResult: Boolean, withServerPing: Boolean): ErrorScreenModel? {
        return useCase.onErrorConnection(connectionResult, withServerPing)
    }

    override fun getSystemProvider(): SystemProvider {
        return useCase.systemProvider
    }
}
