package com.tordanor.android.apps.di

import com.tordanor.android.base_ui.di.FeatureComponent

/**
 * Feature component of the apps screen: it has an STB child only.
 */
interface AppsSubComponent : FeatureComponent {
    fun provideStbComponent(): StbAppsFragmentSubComponent
}
