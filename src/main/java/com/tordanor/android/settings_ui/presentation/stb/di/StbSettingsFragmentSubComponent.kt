/*
 * Dagger subcomponent for the STB settings screen: it pairs the StbSettingsViewModel binding with
 * the shared ViewModel factory module and injects StbSettingsFragment.
 */
package com.tordanor.android.settings_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.settings_ui.presentation.stb.StbSettingsFragment
import com.tordanor.android.settings_ui.presenter.di.SettingsFragmentScope
import com.tordanor.android.settings_ui.presenter.di.SettingsFragmentSubComponent

import dagger.Subcomponent

/**
 * Bindings scoped with SettingsFragmentScope live once per instance of this subcomponent.
 */
@SettingsFragmentScope
@Subcomponent(modules = [StbSettingsViewModelModule::class, ViewModelFactoryModule::class])
interface StbSettingsFragmentSubComponent : SettingsFragmentSubComponent {
    fun inject(fragment: StbSettingsFragment)
}
