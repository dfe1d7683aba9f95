/*
 * Dagger module exposing four Room DAOs as application-scoped bindings. Each one is read from
 * AppDataBase.getInstance using the context held by the module.
 */
package com.tordanor.android.di

import android.content.Context
import com.tordanor.android.data_db.db.AppDataBase
import com.tordanor.android.data_db.db.catchup.CatchupDao
import com.tordanor.android.data_db.db.drmlicense.DrmPersistentLicenseDao
import com.tordanor.android.data_db.db.tv.TvDao
import com.tordanor.android.data_db.db.vod.VodDao

import dagger.Module
import dagger.Provides

/**
 * The DAOs of the one Room database, opened with the given context on the first request.
 */
@Module
class DbModule(var context: Context) {

    /**
     * Scoping caches each DAO, so its getInstance call runs at most once per component.
     */
    @TordanorApplication
    @Provides
    fun provideTvDao(): TvDao = AppDataBase.getInstance(context).tvDao

    @TordanorApplication
    @Provides
    fun provideVodDao(): VodDao = AppDataBase.getInstance(context).vodDao

    @TordanorApplication
    @Provides
    fun provideCatchupDao(): CatchupDao = AppDataBase.getInstance(context).catchupDao

    @TordanorApplication
    @Provides
    fun provideDrmPersistentLicenseDao(): DrmPersistentLicenseDao = AppDataBase.getInstance(context).drmPersistentLicenseDao
}
