/*
 * Dagger subcomponent for the error feature with no modules of its own; it hands out separate
 * mobile and STB error-fragment subcomponents.
 */
package com.tordanor.android.di.error

import com.tordanor.android.error_feature.presentation.mobile.di.MobileErrorFragmentSubcomponent
import com.tordanor.android.error_feature.presentation.stb.di.StbErrorFragmentSubcomponent
import com.tordanor.android.error_feature.presenter.di.ErrorSubComponent

import dagger.Subcomponent

@Subcomponent(modules = [])
interface ErrorSubComponentImpl : ErrorSubComponent {
    override fun provideMobileComponent(): MobileErrorFragmentSubcomponent
    override fun provideStbComponent(): StbErrorFragmentSubcomponent
}
