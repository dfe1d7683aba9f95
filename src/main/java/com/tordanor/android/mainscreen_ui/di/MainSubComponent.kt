package com.tordanor.android.mainscreen_ui.di

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.mainscreen_ui.presentation.atb.di.StbMainFragmentSubComponent
import com.tordanor.android.mainscreen_ui.presentation.mobile.di.MobileMainFragmentSubComponent

/**
 * Feature component of the home screen, one fragment subcomponent per device form.
 */
interface MainSubComponent : FeatureComponent {
    fun provideMobileComponent(): MobileMainFragmentSubComponent
    fun provideStbComponent(): StbMainFragmentSubComponent
}
