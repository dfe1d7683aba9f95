/*
 * Dagger subcomponent that injects MobileErrorFragment, using its view-model map module and
 * ViewModelFactoryModule.
 */
package com.tordanor.android.error_feature.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.error_feature.presentation.mobile.MobileErrorFragment

import dagger.Subcomponent

@Subcomponent(modules = [MobileErrorViewModelModule::class, ViewModelFactoryModule::class])
interface MobileErrorFragmentSubcomponent {
    fun inject(fragment: MobileErrorFragment)
}
