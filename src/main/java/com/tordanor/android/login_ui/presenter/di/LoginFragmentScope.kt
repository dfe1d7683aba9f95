/*
 * Runtime-retained Dagger scope annotation carried by StbLoginFragmentSubcomponent.
 */
package com.tordanor.android.login_ui.presenter.di

import javax.inject.Scope

@Retention(AnnotationRetention.RUNTIME)
@Scope
annotation class LoginFragmentScope
