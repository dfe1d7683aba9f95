/*
 * Binds PushProvider to a PushProviderImpl built from the given application; the
 * @TordanorApplication scope makes every injection share that one instance.
 */
package com.tordanor.android.di

import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.base_core.domain.push.PushProvider
import com.tordanor.android.push.PushProviderImpl

import dagger.Module
import dagger.Provides

@Module
class PushModule(var appTordanor: ApplicationTordanor) {

    @TordanorApplication
    @Provides
    fun providePushProvider(): PushProvider {
        return PushProviderImpl(appTordanor)
    }
}
