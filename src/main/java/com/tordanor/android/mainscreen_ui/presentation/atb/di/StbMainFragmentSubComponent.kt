/*
 * Dagger subcomponent that injects StbMainFragment, using the TV box home view model binding and
 * the view model factory module.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainFragment
import dagger.Subcomponent

@Subcomponent(modules = [StbMainViewModelModule::class, ViewModelFactoryModule::class])
interface StbMainFragmentSubComponent {
    fun inject(fragment: StbMainFragment)
}
