/*
 * Dagger module that puts MainScreenViewModel into the view model map under its own class key, so
 * the mobile home's factory can create it.
 */
package com.tordanor.android.mainscreen_ui.presentation.mobile.di

import androidx.lifecycle.ViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.mainscreen_ui.presentation.MainScreenViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class MobileMainViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(MainScreenViewModel::class)
    abstract fun getMainViewModel(vm: MainScreenViewModel): ViewModel
}
