/*
 * Binds the main frame's app configuration, maintenance repository, main frame repository and
 * presenter interfaces to their implementation classes for Dagger. Each method is abstract, so
 * Dagger builds the parameter type itself and that type must be constructible by the graph.
 */
package com.tordanor.android.di.mainFrame

import com.tordanor.android.AppConfigImpl
import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.main_frame.MainFrameRepository
import com.tordanor.android.base_core.domain.maintenance.MaintenanceRepository
import com.tordanor.android.base_ui.main_frame.MainFramePresenter
import com.tordanor.android.base_ui.main_frame.MainFramePresenterImpl
import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.repository.main_frame.MainFrameRepositoryImpl
import com.tordanor.android.repository.main_frame.MaintenanceRepositoryImpl

import dagger.Binds
import dagger.Module

@Module
interface MainFrameModule {
    @TordanorApplication
    @Binds
    fun provideAppConfigProvider(appConfigImpl: AppConfigImpl): AppConfig

    @TordanorApplication
    @Binds
    fun provideMaintenceRepository(maintenceRepository: MaintenanceRepositoryImpl): MaintenanceRepository

    @TordanorApplication
    @Binds
    fun provideMainFrameRepository(repositoryImpl: MainFrameRepositoryImpl): MainFrameRepository

    /**
     * Every class that injects MainFramePresenter receives MainFramePresenterImpl, so changing the
     * bound type here changes it for all of them.
     */
    @TordanorApplication
    @Binds
    fun provideMainFramePresenter(presenterImpl: MainFramePresenterImpl): MainFramePresenter
}
