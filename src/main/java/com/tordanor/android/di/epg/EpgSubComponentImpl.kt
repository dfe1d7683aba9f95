/*
 * Declares the Epg subcomponent, which adds no modules, relies on the application graph and offers
 * Mobile and Stb fragment subcomponents as children.
 */
package com.tordanor.android.di.epg

import com.tordanor.android.catchup_ui.presenter.di.CatchupScope
import com.tordanor.android.epg_ui.presentation.mobile.di.MobileEpgFragmentSubComponent
import com.tordanor.android.epg_ui.presentation.stb.di.StbEpgFragmentSubComponent
import com.tordanor.android.epg_ui.presenter.epg.EpgSubComponent
import com.tordanor.android.library_ui.presenter.di.LibraryScope
import com.tordanor.android.tv_ui.presenter.di.TvScope

import dagger.Subcomponent

/**
 * Carrying four scopes lets types scoped to EpgScope, TvScope, CatchupScope or LibraryScope be
 * created here, each once per subcomponent instance.
 */
@EpgScope
@TvScope
@CatchupScope
@LibraryScope
@Subcomponent(modules = [])
interface EpgSubComponentImpl : EpgSubComponent {
    override fun provideMobileComponent(): MobileEpgFragmentSubComponent
    override fun provideStbComponent(): StbEpgFragmentSubComponent
}
