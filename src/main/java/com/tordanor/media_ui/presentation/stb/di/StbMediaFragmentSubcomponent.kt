/*
 * Dagger subcomponent injecting StbMediaFragment with the TV box media view model binding and the
 * shared view model factory module.
 */
package com.tordanor.media_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

import dagger.Subcomponent

@Subcomponent(modules = [StbMediaViewModelModule::class, ViewModelFactoryModule::class])
interface StbMediaFragmentSubcomponent {
    fun inject(fragment: StbMediaFragment)
}
