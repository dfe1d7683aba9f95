/*
 * Dagger subcomponent that injects StbLoginFragment. It is scoped to LoginFragmentScope, so scoped
 * bindings live as long as this subcomponent, and it is typed as LoginFragmentSubcomponent for
 * shared holders.
 */
package com.tordanor.android.login_ui.presentation.stb.di

import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactoryModule
import com.tordanor.android.login_ui.presentation.stb.StbLoginFragment
import com.tordanor.android.login_ui.presenter.di.LoginFragmentScope
import com.tordanor.android.login_ui.presenter.di.LoginFragmentSubcomponent

import dagger.Subcomponent

@LoginFragmentScope
@Subcomponent(modules = [StbLoginViewModelModule::class, ViewModelFactoryModule::class])
interface StbLoginFragmentSubcomponent : LoginFragmentSubcomponent {
    fun inject(loginFragment: StbLoginFragment)
}
