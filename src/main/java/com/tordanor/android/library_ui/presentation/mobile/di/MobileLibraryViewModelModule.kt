/*
 * Registers MobileLibraryViewModel in Dagger's ViewModel multibinding map under its own class key,
 * so a factory that reads that map can build it by class.
 */
package com.tordanor.android.library_ui.presentation.mobile.di

import androidx.lifecycle.ViewModel
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class MobileLibraryViewModelModule {

    @Binds
    @IntoMap
    @ViewModelKey(MobileLibraryViewModel::class)
    abstract fun getLibraryViewModel(vm: MobileLibraryViewModel): ViewModel
}
