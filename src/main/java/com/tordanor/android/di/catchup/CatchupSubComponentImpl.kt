/*
 * Declares the catch-up subcomponent, which adds no modules and draws on the application graph; it
 * hands out Mobile and Stb fragment subcomponents.
 */
package com.tordanor.android.di.catchup

import com.tordanor.android.catchup_ui.presentation.mobile.di.MobileCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presentation.stb.di.StbCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presenter.di.CatchupScope
import com.tordanor.android.catchup_ui.presenter.di.CatchupSubComponent
import com.tordanor.android.library_ui.presenter.di.LibraryScope

import dagger.Subcomponent

/**
 * Bindings scoped with either CatchupScope or LibraryScope are held once per instance of this
 * subcomponent.
 */
@CatchupScope
@LibraryScope
@Subcomponent(modules = [])
interface CatchupSubComponentImpl : CatchupSubComponent {
    override fun provideMobileComponent(): MobileCatchupFragmentSubComponent
    override fun provideStbComponent(): StbCatchupFragmentSubComponent
}
