/*
 * Dagger subcomponent that injects StbAppsFragment, pulling in the apps view model binding and the
 * view-model factory module.
 */
package com.tordanor.android.apps.di

import com.tordanor.android.apps.StbAppsFragment
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import dagger.Subcomponent

@Subcomponent(modules = [StbAppsViewModelModule::class, ViewModelFactoryModule::class])
interface StbAppsFragmentSubComponent {
    fun inject(fragment: StbAppsFragment)
}
