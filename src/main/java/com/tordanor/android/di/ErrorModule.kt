/*
 * Dagger module providing one scoped ErrorProcessing, created with no arguments.
 */
package com.tordanor.android.di

import com.tordanor.android.base_ui.ErrorProcessing

import dagger.Module
import dagger.Provides

@Module
class ErrorModule {

    @TordanorApplication
    @Provides
    fun provideErrorObserver(): ErrorProcessing = ErrorProcessing()
}
