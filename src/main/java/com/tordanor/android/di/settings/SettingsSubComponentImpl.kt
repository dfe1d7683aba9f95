/*
 * Settings subcomponent implementing SettingsSubComponent. Unlike the module-free subcomponents
 * beside it, it installs SettingsModule. Its Mobile and Stb child subcomponents resolve bindings
 * through it, so they share its scoped instances.
 */
package com.tordanor.android.di.settings

import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presentation.stb.di.StbSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

import dagger.Subcomponent

/**
 * Holds the settings repository and presenter (SettingsScope): one of each per instance.
 */
@SettingsScope
@Subcomponent(modules = [SettingsModule::class])
interface SettingsSubComponentImpl : SettingsSubComponent {
    override fun provideMobileComponent(): MobileSettingsFragmentSubComponent
    override fun provideStbComponent(): StbSettingsFragmentSubComponent
}
