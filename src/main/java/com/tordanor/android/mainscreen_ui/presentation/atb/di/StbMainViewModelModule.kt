/*
 * Dagger module that puts StbMainViewModel into the view model map under its own class key, so the
 * map-backed factory can create it.
 */
package com.tordanor.android.mainscreen_ui.presentation.atb.di

import androidx.lifecycle.ViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class StbMainViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(StbMainViewModel::class)
    abstract fun getStbMainViewModel(vm: StbMainViewModel): ViewModel
}
