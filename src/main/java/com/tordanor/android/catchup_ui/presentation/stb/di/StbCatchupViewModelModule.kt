/*
 * Puts StbCatchupViewModel into the Dagger view model map under its class key, so ViewModelFactory
 * can create it for the STB screens.
 */
package com.tordanor.android.catchup_ui.presentation.stb.di

import androidx.lifecycle.ViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.catchup_ui.presentation.stb.StbCatchupViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class StbCatchupViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(StbCatchupViewModel::class)
    abstract fun getCatchupViewModel(vm: StbCatchupViewModel): ViewModel
}
