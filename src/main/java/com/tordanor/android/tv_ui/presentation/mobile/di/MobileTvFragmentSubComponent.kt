package com.tordanor.android.tv_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvListFragment
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvMainFragment
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvPlayerFragment

import dagger.Subcomponent

/**
 * Unscoped, unlike the settings subcomponents, which carry SettingsFragmentScope.
 */
@Subcomponent(modules = [MobileTvViewModelModule::class, ViewModelFactoryModule::class])
interface MobileTvFragmentSubComponent {
    /**
     * One overload per fragment type; Dagger picks it by the argument's static type.
     */
    fun inject(fragment: MobileTvListFragment)
    fun inject(fragment: MobileTvPlayerFragment)
    fun inject(fragment: MobileTvMainFragment)
}
