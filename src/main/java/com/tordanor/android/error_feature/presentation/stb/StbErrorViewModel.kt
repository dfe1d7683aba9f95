/*
 * Gives StbBaseViewModel the same body as the mobile error view model: each query goes to the
 * injected ErrorPresenterImpl and from there to ErrorUseCase, with no state kept beyond that
 * reference. The three base-class overrides have empty bodies, so actions sent to this view model
 * reach nothing.
 */
package com.tordanor.android.error_feature.presentation.stb

import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.error_core.Entity.ErrorScreenModel
import com.tordanor.android.error_core.ErrorUseCase
import com.tordanor.android.error_feature.presenter.ErrorPresenterImpl

import javax.inject.Inject

class StbErrorViewModel @Inject constructor(private val errorPresenterImpl: ErrorPresenterImpl) : StbBaseViewModel() {

    override fun onAction(action: Action) {
    }

    override fun setStubStrategy() {

    }

    override fun setDefaultStrategy() {

    }

    fun getErrorScreenModel(internalError: InternalErrorResult?): ErrorScreenModel {
        return errorPresenterImpl.getErrorScreenModel(internalError)
    }

    fun onSpamBlockFinish(): ErrorScreenModel {
        return errorPresenterImpl.onSpamBlockFinish()
    }

    /**
     * Returns null whenever the use case does, so callers must handle a missing screen model.
     */
    fun onErrorConnection(connectionResult: Boolean, withServerPing: Boolean = true): ErrorScreenModel? {
        return errorPresenterImpl.onErrorConnection(connectionResult, withServerPing)
    }

    val systemProvider: SystemProvider
        get() {
            return errorPresenterImpl.getSystemProvider()
        }

    val useCase: ErrorUseCase
        get() {
            return errorPresenterImpl.useCase
        }
}
