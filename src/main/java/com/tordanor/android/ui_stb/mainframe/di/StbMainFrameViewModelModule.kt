/*
 * Registers StbMainFrameViewModel in Dagger's multibound ViewModel map under its class key;
 * StbMainFrameSubComponent installs this module through its module list.
 */
package com.tordanor.android.ui_stb.mainframe.di

import androidx.lifecycle.ViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.ui_stb.mainframe.StbMainFrameViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class StbMainFrameViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(StbMainFrameViewModel::class)
    abstract fun getMainFrameViewModel(viewModel: StbMainFrameViewModel): ViewModel
}
