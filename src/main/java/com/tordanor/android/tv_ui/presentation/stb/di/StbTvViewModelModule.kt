package com.tordanor.android.tv_ui.presentation.stb.di

import androidx.lifecycle.ViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.tv_ui.presentation.stb.StbTvViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class StbTvViewModelModule {

    /**
     * Puts StbTvViewModel into the multibound ViewModel map, keyed by its class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(StbTvViewModel::class)
    abstract fun getTvViewModel(vm: StbTvViewModel): ViewModel
}
