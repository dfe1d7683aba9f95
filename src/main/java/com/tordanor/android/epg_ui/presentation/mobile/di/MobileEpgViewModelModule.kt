/*
 * Adds MobileEpgViewModel to Dagger's multibound ViewModel map under its class key, so a factory
 * built from that map can create it.
 */
package com.tordanor.android.epg_ui.presentation.mobile.di

import androidx.lifecycle.ViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class MobileEpgViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(MobileEpgViewModel::class)
    abstract fun getEpgViewModel(vm: MobileEpgViewModel): ViewModel
}
