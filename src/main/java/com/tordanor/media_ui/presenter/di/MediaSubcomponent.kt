/*
 * Exposes two fragment injectors from the media feature component, the mobile one for
 * MobileMediaFragment and the STB one for StbMediaFragment, each a Dagger subcomponent.
 */
package com.tordanor.media_ui.presenter.di

import com.tordanor.android.base_ui.di.FeatureComponent
import com.tordanor.media_ui.presentation.mobile.di.MobileMediaFragmentSubcomponent
import com.tordanor.media_ui.presentation.stb.di.StbMediaFragmentSubcomponent

/**
 * Media feature component: one fragment subcomponent per device form.
 */
interface MediaSubcomponent : FeatureComponent {
    fun provideMobileComponent(): MobileMediaFragmentSubcomponent
    fun provideStbComponent(): StbMediaFragmentSubcomponent
}
