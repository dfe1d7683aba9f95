/*
 * Adds StbSettingsViewModel to the multibound ViewModel map keyed by its class, so the injected
 * factory can create it for the STB settings screen.
 */
package com.tordanor.android.settings_ui.presentation.stb.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.settings_ui.presentation.stb.StbSettingsViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class StbSettingsViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(StbSettingsViewModel::class)
    abstract fun getSettingsViewModel(viewModel: StbSettingsViewModel): ViewModel
}
