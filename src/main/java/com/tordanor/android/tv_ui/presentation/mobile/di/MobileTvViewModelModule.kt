package com.tordanor.android.tv_ui.presentation.mobile.di

import androidx.lifecycle.ViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class MobileTvViewModelModule {

    /**
     * Puts MobileTvViewModel into the multibound ViewModel map, keyed by its own class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(MobileTvViewModel::class)
    abstract fun getTvViewModel(vm: MobileTvViewModel): ViewModel
}
