/*
 * Dagger subcomponent in LibraryFragmentScope that combines the mobile library view-model binding
 * with the view-model factory module, and injects the mobile library fragment and the mobile
 * library player fragment.
 */
package com.tordanor.android.library_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryFragment
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryPlayerFragment
import com.tordanor.android.library_ui.presenter.di.LibraryFragmentScope
import com.tordanor.android.library_ui.presenter.di.LibraryFragmentSubComponent
import dagger.Subcomponent

@LibraryFragmentScope
@Subcomponent(
    modules = [
        MobileLibraryViewModelModule::class,
        ViewModelFactoryModule::class
    ]
)
/**
 * Extending LibraryFragmentSubComponent lets this mobile variant be held as the shared parent
 * type.
 */
interface MobileLibraryFragmentSubComponent : LibraryFragmentSubComponent {
    fun inject(libraryFragment: MobileLibraryFragment)
    fun inject(libraryPlayerFragment: MobileLibraryPlayerFragment)
}
