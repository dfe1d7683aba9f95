/*
 * Declares a Dagger subcomponent annotated with LibraryScope that adds no modules of its own. It
 * exposes the mobile and stb fragment subcomponents as children through the overridden
 * LibrarySubComponent methods.
 */
package com.tordanor.android.di.library

import com.tordanor.android.library_ui.presentation.mobile.di.MobileLibraryFragmentSubComponent
import com.tordanor.android.library_ui.presentation.stb.di.StbLibraryFragmentSubComponent
import com.tordanor.android.library_ui.presenter.di.LibraryScope
import com.tordanor.android.library_ui.presenter.di.LibrarySubComponent

import dagger.Subcomponent

@LibraryScope
@Subcomponent(
        modules = [
        ]
)
interface LibrarySubComponentImpl : LibrarySubComponent {
    override fun provideMobileComponent(): MobileLibraryFragmentSubComponent
    override fun provideStbComponent(): StbLibraryFragmentSubComponent
}
