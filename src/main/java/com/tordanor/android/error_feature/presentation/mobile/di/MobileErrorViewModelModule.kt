/*
 * Adds MobileErrorViewModel to Dagger's multibound ViewModel map under its class key, so a factory
 * built from that map can create it for the fragment.
 */
package com.tordanor.android.error_feature.presentation.mobile.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.error_feature.presentation.mobile.MobileErrorViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class MobileErrorViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(MobileErrorViewModel::class)
    abstract fun getErrorViewModel(viewModel: MobileErrorViewModel): ViewModel
}
