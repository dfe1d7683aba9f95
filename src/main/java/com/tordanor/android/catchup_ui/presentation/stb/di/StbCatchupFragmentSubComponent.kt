/*
 * Dagger subcomponent that injects the STB catch-up screen and its player fragment, with the STB
 * view model bindings and the view model factory module installed.
 */
package com.tordanor.android.catchup_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.catchup_ui.presentation.stb.StbCatchupFragment
import com.tordanor.android.catchup_ui.presentation.stb.player.StbCatchupPlayerFragment
import dagger.Subcomponent

@Subcomponent(modules = [StbCatchupViewModelModule::class, ViewModelFactoryModule::class])
interface StbCatchupFragmentSubComponent {
    fun inject(fragment: StbCatchupFragment)
    fun inject(fragment: StbCatchupPlayerFragment)
}
