/*
 * Binds MobileSettingsViewModel into Dagger's multibound ViewModel map under its own class key, so
 * the injected ViewModel factory can build it when that class is requested.
 */
package com.tordanor.android.settings_ui.presentation.mobile.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class MobileSettingsViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(MobileSettingsViewModel::class)
    abstract fun getSettingsViewModel(viewModel: MobileSettingsViewModel): ViewModel
}
