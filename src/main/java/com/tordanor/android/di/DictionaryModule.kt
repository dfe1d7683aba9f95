/*
 * Supplies the DictionaryProvider binding, built from the passed-in application object and kept as
 * one instance per application component.
 */
package com.tordanor.android.di

import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.base_core.domain.DictionaryProvider
import com.tordanor.android.utils.DictionaryProviderImpl

import dagger.Module
import dagger.Provides

@Module
class DictionaryModule(var appTordanor: ApplicationTordanor) {

    @TordanorApplication
    @Provides
    fun provideDictionaryProvider(): DictionaryProvider = DictionaryProviderImpl(appTordanor)

}
