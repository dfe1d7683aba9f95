/*
 * Dagger subcomponent for the home screen with no modules of its own; it implements
 * MainSubComponent and hands out the Mobile and Stb fragment subcomponents as its children.
 */
package com.tordanor.android.di.main

import com.tordanor.android.mainscreen_ui.di.MainSubComponent
import com.tordanor.android.mainscreen_ui.presentation.atb.di.StbMainFragmentSubComponent
import com.tordanor.android.mainscreen_ui.presentation.mobile.di.MobileMainFragmentSubComponent

import dagger.Subcomponent

@Subcomponent(modules = [])
interface MainSubComponentImpl : MainSubComponent {
    override fun provideMobileComponent(): MobileMainFragmentSubComponent
    override fun provideStbComponent(): StbMainFragmentSubComponent
}
