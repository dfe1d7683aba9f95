package com.tordanor.android.vod_ui.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent

/**
 * Feature component of movies and TV shows, exposing one fragment subcomponent per device form.
 */
interface VodSubcomponent : FeatureComponent {
    fun provideMobileComponent(): MobileVodFragmentSubcomponent
    fun provideStbComponent(): StbVodFragmentSubcomponent
}
