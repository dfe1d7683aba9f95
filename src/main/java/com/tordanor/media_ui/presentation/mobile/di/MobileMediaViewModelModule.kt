/*
 * Binds MobileMediaViewModel into Dagger's class-keyed view model map, so the factory from
 * ViewModelFactoryModule can build it when that class is requested.
 */
package com.tordanor.media_ui.presentation.mobile.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.media_ui.presentation.mobile.MobileMediaViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class MobileMediaViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(MobileMediaViewModel::class)
    abstract fun getMediaViewModel(viewModel: MobileMediaViewModel): ViewModel
}
