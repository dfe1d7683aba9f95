/*
 * Extends FeatureComponent, so a holder typed as FeatureComponent must be cast back to reach these
 * methods and then pick the Mobile or Stb EPG subcomponent.
 */
package com.tordanor.android.epg_ui.presenter.epg

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.epg_ui.presentation.mobile.di.MobileEpgFragmentSubComponent
import com.tordanor.android.epg_ui.presentation.stb.di.StbEpgFragmentSubComponent

/**
 * Feature component exposing one fragment subcomponent per device form.
 */
interface EpgSubComponent : FeatureComponent {
    fun provideMobileComponent(): MobileEpgFragmentSubComponent
    fun provideStbComponent(): StbEpgFragmentSubComponent
}
