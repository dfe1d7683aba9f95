/*
 * Dagger module binding the VOD repository, its database data source and three presenter
 * interfaces under @TordanorApplication. Requesting VodRepository, VodDbDataSource,
 * VodPresenterUi, TvShowPresenterUI or MoviesPresenterUI yields the matching Impl.
 */
package com.tordanor.android.di.vod

import com.tordanor.android.data_db.db.vod.VodDbSourceImpl
import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.repository.vod.data_source.VodDbDataSource
import com.tordanor.android.repository.vod.repository.VodRepositoryImpl
import com.tordanor.android.vod_core.VodRepository
import com.tordanor.android.vod_ui.presenter.VodPresenterImpl
import com.tordanor.android.vod_ui.presenter.VodPresenterUi
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

import dagger.Binds
import dagger.Module

@Module
interface VodModule {
    @TordanorApplication
    @Binds
    fun provideVodRepository(vodRepositoryImpl: VodRepositoryImpl): VodRepository

    @TordanorApplication
    @Binds
    fun provideVodDbSource(vodDbSourceImpl: VodDbSourceImpl): VodDbDataSource

    @TordanorApplication
    @Binds
    fun provideVodPresenter(vodPresenterImpl: VodPresenterImpl): VodPresenterUi

    @TordanorApplication
    @Binds
    fun provideTvShowPresenter(tvShowPresenterImpl: TvShowPresenterImpl): TvShowPresenterUI

    @TordanorApplication
    @Binds
    fun provideMoviesPresenter(moviesPresenterImpl: MoviesPresenterImpl): MoviesPresenterUI
}
