/*
 * Live TV feature component that hands out the mobile or STB fragment subcomponent, like
 * MainSubComponent does for the home screen.
 */
package com.tordanor.android.tv_ui.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.tv_ui.presentation.mobile.di.MobileTvFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.stb.di.StbTvFragmentSubComponent

interface TvSubComponent : FeatureComponent {
    fun provideMobileComponent(): MobileTvFragmentSubComponent
    fun provideStbComponent(): StbTvFragmentSubComponent
}
