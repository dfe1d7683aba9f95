/*
 * Binds MobileLoginViewModel into Dagger's multibound ViewModel map under its own class key, so
 * any component that includes this module, such as MobileLoginFragmentSubcomponent, has an entry
 * for it.
 */
package com.tordanor.android.login_ui.presentation.mobile.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class MobileLoginViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(MobileLoginViewModel::class)
    abstract fun getLoginViewModel(viewModel: MobileLoginViewModel): ViewModel
}
