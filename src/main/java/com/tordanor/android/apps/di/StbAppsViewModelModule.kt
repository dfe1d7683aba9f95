/*
 * Binds StbAppsViewModel into Dagger's ViewModel map under its own class key, where the view-model
 * factory module can find it.
 */
package com.tordanor.android.apps.di

import androidx.lifecycle.ViewModel
import com.tordanor.android.apps.StbAppsViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class StbAppsViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(StbAppsViewModel::class)
    abstract fun getAppsViewModel(vm: StbAppsViewModel): ViewModel
}
