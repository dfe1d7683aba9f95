/*
 * Dagger subcomponent that injects StbEpgFragment, using its view-model map module and
 * ViewModelFactoryModule.
 */
package com.tordanor.android.epg_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.epg_ui.presentation.stb.StbEpgFragment
import dagger.Subcomponent

@Subcomponent(modules = [StbEpgViewModelModule::class, ViewModelFactoryModule::class])
interface StbEpgFragmentSubComponent {
    fun inject(fragment: StbEpgFragment)
}
