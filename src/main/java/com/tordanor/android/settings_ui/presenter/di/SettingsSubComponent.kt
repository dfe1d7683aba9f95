/*
 * Callers reach this through FeatureComponent, take the mobile or STB fragment subcomponent and
 * inject their settings fragment with it.
 */
package com.tordanor.android.settings_ui.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presentation.stb.di.StbSettingsFragmentSubComponent

/**
 * Settings feature component: one fragment subcomponent per device form.
 */
interface SettingsSubComponent : FeatureComponent {
    fun provideMobileComponent(): MobileSettingsFragmentSubComponent
    fun provideStbComponent(): StbSettingsFragmentSubComponent
}
