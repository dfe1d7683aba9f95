/*
 * Exposes the same system-information implementation under two interfaces, LoginSystemProvider and
 * SystemProvider.
 */
package com.tordanor.android.di

import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.login_core.LoginSystemProvider
import com.tordanor.android.utils.SystemProviderImpl

import dagger.Module
import dagger.Provides

@Module
class SystemModule(var appTordanor: ApplicationTordanor) {

    /**
     * Each method creates its own SystemProviderImpl, so the two bindings are separate instances,
     * each cached once per application component.
     */
    @TordanorApplication
    @Provides
    fun provideSystemProvider(): LoginSystemProvider = SystemProviderImpl(appTordanor)

    @TordanorApplication
    @Provides
    fun provideBaseCoreSystemProvider(): SystemProvider = SystemProviderImpl(appTordanor)
}
