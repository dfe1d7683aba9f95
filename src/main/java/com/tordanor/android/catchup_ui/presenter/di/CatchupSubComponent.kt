/*
 * Exposes the catch-up feature's two fragment subcomponents, mobile and STB, as a
 * FeatureComponent; fragments are injected through whichever one matches their screen.
 */
package com.tordanor.android.catchup_ui.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.catchup_ui.presentation.mobile.di.MobileCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presentation.stb.di.StbCatchupFragmentSubComponent

/**
 * Feature component exposing one fragment subcomponent per device form.
 */
interface CatchupSubComponent : FeatureComponent {
    fun provideMobileComponent(): MobileCatchupFragmentSubComponent
    fun provideStbComponent(): StbCatchupFragmentSubComponent
}
