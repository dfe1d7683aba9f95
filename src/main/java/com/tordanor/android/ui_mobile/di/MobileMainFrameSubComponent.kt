/*
 * Dagger subcomponent for the mobile main frame that pulls in the view model bindings and the view
 * model factory module and injects them into MobileSingleActivity.
 */
package com.tordanor.android.ui_mobile.di

import com.tordanor.android.base_ui.di.main_frame.MainFrameSingleSubComponent
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.ui_mobile.MobileSingleActivity
import dagger.Subcomponent

@Subcomponent(modules = [MobileMainFrameViewModelModule::class, ViewModelFactoryModule::class])
interface MobileMainFrameSubComponent : MainFrameSingleSubComponent {

    fun inject(mainFrame: MobileSingleActivity)
}
