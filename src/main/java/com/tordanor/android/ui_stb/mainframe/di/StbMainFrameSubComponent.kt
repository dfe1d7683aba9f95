/*
 * Dagger subcomponent for the STB main frame: it combines the STB main-frame view-model binding
 * with ViewModelFactoryModule and injects those members into StbSingleActivity.
 */
package com.tordanor.android.ui_stb.mainframe.di

import com.tordanor.android.base_ui.di.main_frame.MainFrameSingleSubComponent
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import dagger.Subcomponent

@Subcomponent(modules = [StbMainFrameViewModelModule::class, ViewModelFactoryModule::class])
interface StbMainFrameSubComponent : MainFrameSingleSubComponent {

    fun inject(mainFrame: StbSingleActivity)
}
