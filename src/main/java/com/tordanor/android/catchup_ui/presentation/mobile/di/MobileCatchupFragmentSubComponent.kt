/*
 * Dagger subcomponent that injects the three mobile catch-up fragments, with the mobile catch-up
 * view model bindings and the view model factory module installed.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.catchup_ui.presentation.mobile.channels.MobileCatchupFragment
import com.tordanor.android.catchup_ui.presentation.mobile.play.MobileCatchupPlayFragment
import com.tordanor.android.catchup_ui.presentation.mobile.programmes.MobileCatchupProgrammesFragment
import dagger.Subcomponent

@Subcomponent(modules = [MobileCatchupViewModelModule::class, ViewModelFactoryModule::class])
interface MobileCatchupFragmentSubComponent {
    fun inject(fragment: MobileCatchupFragment)
    fun inject(fragment: MobileCatchupProgrammesFragment)
    fun inject(fragment: MobileCatchupPlayFragment)
}
