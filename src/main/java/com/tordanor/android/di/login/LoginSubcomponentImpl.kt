/*
 * Dagger subcomponent for login with no modules of its own; it exposes the mobile and STB login
 * fragment subcomponents.
 */
package com.tordanor.android.di.login

import com.tordanor.android.login_ui.presentation.mobile.di.MobileLoginFragmentSubcomponent
import com.tordanor.android.login_ui.presentation.stb.di.StbLoginFragmentSubcomponent
import com.tordanor.android.login_ui.presenter.di.LoginSubcomponent

import dagger.Subcomponent

@Subcomponent(modules = [])
interface LoginSubcomponentImpl : LoginSubcomponent {
    override fun provideMobileComponent(): MobileLoginFragmentSubcomponent
    override fun provideStbComponent(): StbLoginFragmentSubcomponent
}
