/*
 * Binds MobileCatchupViewModel into the Dagger view model map under its class key, where
 * ViewModelFactory looks it up.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.di

import androidx.lifecycle.ViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.catchup_ui.presentation.mobile.MobileCatchupViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class MobileCatchupViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(MobileCatchupViewModel::class)
    abstract fun getCatchupViewModel(vm: MobileCatchupViewModel): ViewModel
}
