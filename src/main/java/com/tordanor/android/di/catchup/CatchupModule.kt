/*
 * Dagger bindings for catch-up, each mapping an interface to its implementation. Dagger must
 * therefore be able to build CatchupRepositoryImpl, CatchupDbSourceImpl and CatchupPresenterImpl
 * itself.
 */
package com.tordanor.android.di.catchup

import com.tordanor.android.catchup_core.CatchupRepository
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterImpl
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI
import com.tordanor.android.data_db.db.catchup.CatchupDbSourceImpl
import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.repository.catchup.CatchupRepositoryImpl
import com.tordanor.android.repository.catchup.data_source.CatchupDbSource

import dagger.Binds
import dagger.Module

@Module
interface CatchupModule {
    @TordanorApplication
    @Binds
    fun provideCatchupRepository(catchupRepositoryImpl: CatchupRepositoryImpl): CatchupRepository

    @TordanorApplication
    @Binds
    fun provideCatchupDbSource(catchupDbSourceImpl: CatchupDbSourceImpl): CatchupDbSource

    /**
     * This binding is scoped, so every consumer of CatchupPresenterUI shares one presenter for the
     * component's lifetime.
     */
    @TordanorApplication
    @Binds
    fun provideCatchupPresenterForUI(catchupPresenterImpl: CatchupPresenterImpl): CatchupPresenterUI
}
