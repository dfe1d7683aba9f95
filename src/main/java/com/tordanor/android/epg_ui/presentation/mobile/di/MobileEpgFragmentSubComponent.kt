/*
 * Dagger subcomponent that injects MobileEpgFragment, using its view-model map module and
 * ViewModelFactoryModule.
 */
package com.tordanor.android.epg_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgFragment
import dagger.Subcomponent

@Subcomponent(modules = [MobileEpgViewModelModule::class, ViewModelFactoryModule::class])
interface MobileEpgFragmentSubComponent {
    fun inject(fragment: MobileEpgFragment)
}
