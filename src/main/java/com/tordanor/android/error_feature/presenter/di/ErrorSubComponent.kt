/*
 * Extends FeatureComponent, so a holder typed as FeatureComponent must be cast back to reach these
 * methods and choose the Mobile or Stb error subcomponent.
 */
package com.tordanor.android.error_feature.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.error_feature.presentation.mobile.di.MobileErrorFragmentSubcomponent
import com.tordanor.android.error_feature.presentation.stb.di.StbErrorFragmentSubcomponent

/**
 * Error feature component: one fragment subcomponent per device form.
 */
interface ErrorSubComponent : FeatureComponent {
    fun provideMobileComponent(): MobileErrorFragmentSubcomponent
    fun provideStbComponent(): StbErrorFragmentSubcomponent
}
