/*
 * Dagger subcomponent with no modules of its own that implements VodSubcomponent and supplies the
 * Mobile and Stb VOD fragment subcomponents as its children.
 */
package com.tordanor.android.di.vod

import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent

import dagger.Subcomponent

@Subcomponent(modules = [])
interface VodSubcomponentImpl : VodSubcomponent {
    override fun provideMobileComponent(): MobileVodFragmentSubcomponent
    override fun provideStbComponent(): StbVodFragmentSubcomponent
}
