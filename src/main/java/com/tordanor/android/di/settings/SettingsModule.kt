/*
 * Binds the settings presenter and repository interfaces to their implementations. Both bindings
 * carry SettingsScope rather than the TordanorApplication annotation used by the other modules.
 */
package com.tordanor.android.di.settings

import com.tordanor.android.repository.settings.SettingsRepositoryImpl
import com.tordanor.android.settings_core.SettingsRepository
import com.tordanor.android.settings_ui.presenter.di.SettingsPresenter
import com.tordanor.android.settings_ui.presenter.di.SettingsPresenterImpl

import dagger.Binds
import dagger.Module

@Module
interface SettingsModule {
    @SettingsScope
    @Binds
    fun provideSettingsPresenter(settingsPresenter: SettingsPresenterImpl): SettingsPresenter

    @SettingsScope
    @Binds
    fun provideSettingsRepository(settingsRepositoryImpl: SettingsRepositoryImpl): SettingsRepository
}
