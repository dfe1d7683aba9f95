/*
 * Dagger subcomponent that injects MobileMediaFragment, using the mobile media view model binding
 * together with the shared view model factory module.
 */
package com.tordanor.media_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.media_ui.presentation.mobile.MobileMediaFragment

import dagger.Subcomponent

@Subcomponent(modules = [MobileMediaViewModelModule::class, ViewModelFactoryModule::class])
interface MobileMediaFragmentSubcomponent {
    fun inject(fragment: MobileMediaFragment)
}
