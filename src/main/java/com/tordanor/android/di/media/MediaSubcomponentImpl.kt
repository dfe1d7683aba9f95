/*
 * Dagger subcomponent with no modules of its own that implements MediaSubcomponent and supplies
 * the Mobile and Stb media fragment subcomponents as its children.
 */
package com.tordanor.android.di.media

import com.tordanor.media_ui.presentation.mobile.di.MobileMediaFragmentSubcomponent
import com.tordanor.media_ui.presentation.stb.di.StbMediaFragmentSubcomponent
import com.tordanor.media_ui.presenter.di.MediaSubcomponent

import dagger.Subcomponent

@Subcomponent(modules = [])
interface MediaSubcomponentImpl : MediaSubcomponent {
    override fun provideMobileComponent(): MobileMediaFragmentSubcomponent
    override fun provideStbComponent(): StbMediaFragmentSubcomponent
}
