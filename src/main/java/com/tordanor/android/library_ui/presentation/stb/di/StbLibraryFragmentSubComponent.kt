/*
 * Declares a Dagger subcomponent in LibraryFragmentScope that installs the stb view model bindings
 * and the view model factory module, and injects the two stb library fragments.
 */
package com.tordanor.android.library_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.library_ui.presentation.stb.StbLibraryFragment
import com.tordanor.android.library_ui.presentation.stb.player.StbLibraryPlayerFragment
import com.tordanor.android.library_ui.presenter.di.LibraryFragmentScope
import com.tordanor.android.library_ui.presenter.di.LibraryFragmentSubComponent

import dagger.Subcomponent

@LibraryFragmentScope
@Subcomponent(modules = [StbLibraryViewModelModule::class, ViewModelFactoryModule::class])
interface StbLibraryFragmentSubComponent : LibraryFragmentSubComponent {

    /**
     * Each inject overload fills the given fragment's injected members from this subcomponent's
     * graph.
     */
    fun inject(fragment: StbLibraryFragment)
    fun inject(fragment: StbLibraryPlayerFragment)
}
