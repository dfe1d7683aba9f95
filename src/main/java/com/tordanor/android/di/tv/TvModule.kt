/*
 * Dagger module that binds the live TV interfaces under @TordanorApplication. LiveRepository,
 * TvDbSource, TVRepository and LivePresenterUI each resolve to their Impl class, which Dagger must
 * be able to construct.
 */
package com.tordanor.android.di.tv

import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.data_db.db.tv.TvDbSourceImpl
import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.repository.TVRepositoryImpl
import com.tordanor.android.repository.tv.data_source.TvDbSource
import com.tordanor.android.repository.tv.repository.LiveRepository
import com.tordanor.android.repository.tv.repository.LiveRepositoryImpl
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.android.tv_ui.presenter.LivePresenterUI

import dagger.Binds
import dagger.Module

@Module
interface TvModule {
    @TordanorApplication
    @Binds
    fun provideTvRepository(liveRepositoryImpl: LiveRepositoryImpl): LiveRepository

    @TordanorApplication
    @Binds
    fun provideTvDbSource(tvDbSourceImpl: TvDbSourceImpl): TvDbSource

    @TordanorApplication
    @Binds
    fun provideAppRepository(tvRepositoryImpl: TVRepositoryImpl): TVRepository

    @TordanorApplication
    @Binds
    fun provideTvPresenter(livePresenterImpl: LivePresenterImpl): LivePresenterUI
}
