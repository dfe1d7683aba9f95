/*
 * Dagger bindings for the main screen: MainScreenRepository maps to MainScreenRepositoryImpl and
 * MainScreenPresenterUI maps to MainScreenPresenterImpl, both application-scoped.
 */
package com.tordanor.android.di.main

import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.mainscreen_core.MainScreenRepository
import com.tordanor.android.mainscreen_ui.presenter.MainScreenPresenterImpl
import com.tordanor.android.mainscreen_ui.presenter.MainScreenPresenterUI
import com.tordanor.android.repository.main_screen.MainScreenRepositoryImpl

import dagger.Binds
import dagger.Module

@Module
interface MainModule {
    @TordanorApplication
    @Binds
    fun provideMainScreenRepository(mainScreenRepositoryImpl: MainScreenRepositoryImpl): MainScreenRepository

    /**
     * Because this binding is scoped, the presenter lives as long as the component and is shared
     * by every injection site.
     */
    @TordanorApplication
    @Binds
    fun provideMainScreenPresenter(mainScreenPresenterImpl: MainScreenPresenterImpl): MainScreenPresenterUI
}
