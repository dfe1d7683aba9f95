/*
 * Dagger subcomponent that injects StbErrorFragment, using its view-model map module and
 * ViewModelFactoryModule.
 */
package com.tordanor.android.error_feature.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.error_feature.presentation.stb.StbErrorFragment

import dagger.Subcomponent

@Subcomponent(modules = [StbErrorViewModelModule::class, ViewModelFactoryModule::class])
interface StbErrorFragmentSubcomponent {
    fun inject(fragment: StbErrorFragment)
}
