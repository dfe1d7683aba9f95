/*
 * Adds StbMediaViewModel to the multibound view model map under its own class key, letting the
 * shared factory create it on request.
 */
package com.tordanor.media_ui.presentation.stb.di

import androidx.lifecycle.ViewModel

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelKey
import com.tordanor.media_ui.presentation.stb.StbMediaViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class StbMediaViewModelModule {
    @Binds
    @IntoMap
    @ViewModelKey(StbMediaViewModel::class)
    abstract fun getMediaViewModel(viewModel: StbMediaViewModel): ViewModel
}
