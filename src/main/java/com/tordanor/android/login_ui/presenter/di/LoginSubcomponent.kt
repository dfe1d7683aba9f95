/*
 * Extends FeatureComponent, so a holder typed as FeatureComponent must be cast back to reach these
 * methods and pick the Mobile or Stb login subcomponent.
 */
package com.tordanor.android.login_ui.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.login_ui.presentation.mobile.di.MobileLoginFragmentSubcomponent
import com.tordanor.android.login_ui.presentation.stb.di.StbLoginFragmentSubcomponent

/**
 * Login feature component: one fragment subcomponent per device form.
 */
interface LoginSubcomponent : FeatureComponent {
    fun provideMobileComponent(): MobileLoginFragmentSubcomponent
    fun provideStbComponent(): StbLoginFragmentSubcomponent
}
