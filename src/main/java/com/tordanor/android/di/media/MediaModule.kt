/*
 * Dagger module that binds MediaRepository to MediaRepositoryImpl and MediaRepositoryDataSource to
 * MediaDataSourceImpl, both under @TordanorApplication. @Binds only aliases types, so Dagger must
 * be able to build each Impl itself.
 */
package com.tordanor.android.di.media

import com.tordanor.android.data_db.db.drmlicense.MediaDataSourceImpl
import com.tordanor.android.di.TordanorApplication
import com.tordanor.android.repository.media.MediaRepositoryImpl
import com.tordanor.android.repository.media.data_source.MediaRepositoryDataSource
import com.tordanor.media_core.MediaRepository

import dagger.Binds
import dagger.Module

@Module
interface MediaModule {
    @TordanorApplication
    @Binds
    fun provideMediaRepository(mediaRepositoryImpl: MediaRepositoryImpl): MediaRepository

    @TordanorApplication
    @Binds
    fun provideMediaDataSource(mediaDataSourceImpl: MediaDataSourceImpl): MediaRepositoryDataSource
}
