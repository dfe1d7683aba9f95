/*
 * Registers MobileMainFrameViewModel in Dagger's multibound map of ViewModel bindings, keyed by
 * its class through ViewModelKey, so a component installing this module can supply it.
 */
package com.tordanor.android.ui_mobile.di

import androidx.lifecycle.ViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.ui_mobile.MobileMainFrameViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class MobileMainFrameViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(MobileMainFrameViewModel::class)
    abstract fun getMainFrameViewModel(viewModel: MobileMainFrameViewModel): ViewModel
}
