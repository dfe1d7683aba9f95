/*
 * Registers StbLibraryViewModel in a Dagger multibound ViewModel map keyed by its class, so a
 * factory built from that map can create it.
 */
package com.tordanor.android.library_ui.presentation.stb.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.library_ui.presentation.stb.StbLibraryViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class StbLibraryViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(StbLibraryViewModel::class)
    abstract fun getLibraryViewModel(stbLibraryViewModel: StbLibraryViewModel): ViewModel
}
