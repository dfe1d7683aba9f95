/*
 * Dagger subcomponent that injects MobileMainFragment, using the MainScreenViewModel binding and
 * the view model factory module.
 */
package com.tordanor.android.mainscreen_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.mainscreen_ui.presentation.mobile.MobileMainFragment
import dagger.Subcomponent

@Subcomponent(modules = [MobileMainViewModelModule::class, ViewModelFactoryModule::class])
interface MobileMainFragmentSubComponent {
    fun inject(fragment: MobileMainFragment)
}
