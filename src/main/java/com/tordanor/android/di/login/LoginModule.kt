/*
 * Dagger bindings for login. They map the login repository, push repository and login presenter
 * interfaces to their implementations under the application scope.
 */
package com.tordanor.android.di.login

import com.tordanor.android.base_core.domain.push.PushRepository
import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_ui.presenter.LoginPresenter
import com.tordanor.android.login_ui.presenter.LoginPresenterImpl
import com.tordanor.android.repository.login.repository.LoginRepositoryImpl
import com.tordanor.android.repository.push.PushRepositoryImpl

import dagger.Binds
import dagger.Module

@Module
interface LoginModule {
    @TordanorApplication
    @Binds
    fun provideLoginRepository(loginRepositoryImpl: LoginRepositoryImpl): LoginRepository

    @TordanorApplication
    @Binds
    fun providePushRepository(pushRepositoryImpl: PushRepositoryImpl): PushRepository

    /**
     * This binding is scoped, so every place that injects LoginPresenter gets the same
     * LoginPresenterImpl within one component.
     */
    @TordanorApplication
    @Binds
    fun provideLoginPresenter(loginPresenterImpl: LoginPresenterImpl): LoginPresenter
}
