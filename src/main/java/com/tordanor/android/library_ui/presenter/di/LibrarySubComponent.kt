/*
 * Extends FeatureComponent with two methods that both return the same LibraryFragmentSubComponent
 * type.
 */
package com.tordanor.android.library_ui.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent

interface LibrarySubComponent : FeatureComponent {
    fun provideStbComponent(): LibraryFragmentSubComponent
    fun provideMobileComponent(): LibraryFragmentSubComponent
}
