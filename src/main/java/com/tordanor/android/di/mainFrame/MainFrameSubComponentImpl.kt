/*
 * Dagger subcomponent with no modules of its own that implements MainFrameSubComponent and exposes
 * the Mobile and Stb main frame subcomponents as its children.
 */
package com.tordanor.android.di.mainFrame

import com.tordanor.android.base_ui.di.main_frame.MainFrameSubComponent
import com.tordanor.android.ui_mobile.di.MobileMainFrameSubComponent
import com.tordanor.android.ui_stb.mainframe.di.StbMainFrameSubComponent

import dagger.Subcomponent

@Subcomponent(modules = [])
interface MainFrameSubComponentImpl : MainFrameSubComponent {
    override fun provideMobileComponent(): MobileMainFrameSubComponent
    override fun provideStbComponent(): StbMainFrameSubComponent
}
