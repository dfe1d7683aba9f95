/*
 * Declares the Dagger subcomponent that injects the eight mobile settings screens, including the
 * three profile screens, at SettingsFragmentScope. Its bindings come from
 * MobileSettingsViewModelModule and ViewModelFactoryModule. Because it extends
 * SettingsFragmentSubComponent, it can be passed on where that type is expected. A fragment gets
 * it from the settings subcomponent, casts it, and calls the inject overload for its own type.
 */
package com.tordanor.android.settings_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsAccountInformationFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsDeviceInformationFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsGlobalSettingsFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsThemesFragment
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsCreateProfileFragment
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsEditProfileFragment
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsProfilesFragment
import com.tordanor.android.settings_ui.presenter.di.SettingsFragmentScope
import com.tordanor.android.settings_ui.presenter.di.SettingsFragmentSubComponent

import dagger.Subcomponent

@SettingsFragmentScope
@Subcomponent(modules = [MobileSettingsViewModelModule::class, ViewModelFactoryModule::class])
interface MobileSettingsFragmentSubComponent : SettingsFragmentSubComponent {
    /**
     * The overload is chosen by the fragment's static type, and Dagger fills the members that
     * fragment marks for injection. Bindings scoped to SettingsFragmentScope are shared by all
     * fragments injected through the same subcomponent instance.
     */
    fun inject(fragment: MobileSettingsAccountInformationFragment)
    fun inject(fragment: MobileSettingsDeviceInformationFragment)
    fun inject(fragment: MobileSettingsFragment)
    fun inject(fragment: MobileSettingsGlobalSettingsFragment)
    fun inject(fragment: MobileSettingsThemesFragment)
    fun inject(fragment: MobileSettingsCreateProfileFragment)
    fun inject(fragment: MobileSettingsEditProfileFragment)
    fun inject(fragment: MobileSettingsProfilesFragment)
}
