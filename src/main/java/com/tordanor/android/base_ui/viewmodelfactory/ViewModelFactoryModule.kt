/*
 * Dagger module that binds ViewModelFactory as the app's ViewModelProvider.Factory, reused rather
 * than rebuilt per injection.
 */
package com.tordanor.android.base_ui.viewmodelfactory

import androidx.lifecycle.ViewModelProvider
import dagger.Binds
import dagger.Module
import dagger.Reusable

@Module
abstract class ViewModelFactoryModule {

    @Binds
    @Reusable
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory
}
