/*
 * Adds StbErrorViewModel to Dagger's multibound ViewModel map under its class key, so a factory
 * built from that map can create it.
 */
package com.tordanor.android.error_feature.presentation.stb.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.error_feature.presentation.stb.StbErrorViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class StbErrorViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(StbErrorViewModel::class)
    abstract fun getErrorViewModel(viewModel: StbErrorViewModel): ViewModel
}
