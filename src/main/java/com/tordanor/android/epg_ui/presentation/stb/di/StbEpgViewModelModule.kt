/*
 * Adds StbEpgViewModel to Dagger's multibound ViewModel map under its class key, so a factory
 * built from that map can create it.
 */
package com.tordanor.android.epg_ui.presentation.stb.di

import androidx.lifecycle.ViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.epg_ui.presentation.stb.StbEpgViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class StbEpgViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(StbEpgViewModel::class)
    abstract fun getEpgViewModel(vm: StbEpgViewModel): ViewModel
}
