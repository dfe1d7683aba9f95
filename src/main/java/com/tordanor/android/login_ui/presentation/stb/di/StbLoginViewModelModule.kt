/*
 * Binds StbLoginViewModel into Dagger's multibound map of ViewModel types, keyed by its class, so
 * a map-based ViewModel factory can create it.
 */
package com.tordanor.android.login_ui.presentation.stb.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.login_ui.presentation.stb.StbLoginViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
internal abstract class StbLoginViewModelModule {

    /**
     * As a Binds method it has no body; Dagger hands over the injected StbLoginViewModel whenever
     * a ViewModel is requested under this key.
     */
    @Binds
    @IntoMap
    @ViewModelKey(StbLoginViewModel::class)
    abstract fun getLoginViewModel(viewModel: StbLoginViewModel): ViewModel

}
