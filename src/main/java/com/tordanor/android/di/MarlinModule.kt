/*
 * Supplies MarlinProvider as a MarlinProviderImpl over the given application, created once and
 * then reused for the life of the application component.
 */
package com.tordanor.android.di

import com.tordanor.android.ApplicationTordanor
import com.tordanor.media_core.MarlinProvider
import com.tordanor.media_ui.presentation.MarlinProviderImpl

import dagger.Module
import dagger.Provides

@Module
class MarlinModule(var appTordanor: ApplicationTordanor) {

    @TordanorApplication
    @Provides
    fun provideMerlinProvider(): MarlinProvider {
        return MarlinProviderImpl(appTordanor)
    }
}
