/*
 * Dagger subcomponent in LoginFragmentScope that extends LoginFragmentSubcomponent and pulls in
 * this view model's map binding together with ViewModelFactoryModule. Objects scoped to
 * LoginFragmentScope are shared by every fragment that this one component instance injects.
 */
package com.tordanor.android.login_ui.presentation.mobile.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginChooseProfileFragment
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginCreateProfileFragment
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginFragment
import com.tordanor.android.login_ui.presenter.di.LoginFragmentScope
import com.tordanor.android.login_ui.presenter.di.LoginFragmentSubcomponent

import dagger.Subcomponent

@LoginFragmentScope
@Subcomponent(modules = [MobileLoginViewModelModule::class, ViewModelFactoryModule::class])
interface MobileLoginFragmentSubcomponent : LoginFragmentSubcomponent {
    /**
     * Each overload fills the members marked for injection in one of the three mobile login
     * fragments.
     */
    fun inject(loginFragment: MobileLoginFragment)
    fun inject(loginChooseProfileFragment: MobileLoginChooseProfileFragment)
    fun inject(loginCreateProfileFragment: MobileLoginCreateProfileFragment)
}
