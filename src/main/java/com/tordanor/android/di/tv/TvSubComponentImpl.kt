/*
 * Dagger subcomponent with no modules of its own that implements TvSubComponent and supplies the
 * Mobile and Stb TV fragment subcomponents as its children.
 */
package com.tordanor.android.di.tv

import com.tordanor.android.tv_ui.presentation.mobile.di.MobileTvFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.stb.di.StbTvFragmentSubComponent
import com.tordanor.android.tv_ui.presenter.di.TvSubComponent

import dagger.Subcomponent

@Subcomponent(modules = [])
interface TvSubComponentImpl : TvSubComponent {
    override fun provideMobileComponent(): MobileTvFragmentSubComponent
    override fun provideStbComponent(): StbTvFragmentSubComponent
}
