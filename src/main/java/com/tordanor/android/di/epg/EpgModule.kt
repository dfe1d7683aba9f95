/*
 * Internal Dagger module binding EpgRepository to EpgRepositoryImpl under the application scope
 * rather than EpgScope.
 */
package com.tordanor.android.di.epg

import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.epg_core.EpgRepository
import com.tordanor.android.repository.epg.repository.EpgRepositoryImpl

import dagger.Binds
import dagger.Module

@Module
internal interface EpgModule {
    @TordanorApplication
    @Binds
    fun provideEpgRepository(epgRepositoryImpl: EpgRepositoryImpl): EpgRepository
}
