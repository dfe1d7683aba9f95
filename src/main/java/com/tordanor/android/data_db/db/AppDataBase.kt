/*
 * Defines the app's Room database holding channels, categories and their links, catch-up
 * programmes, DRM persistent licenses and VOD/TV show data, and hands out one lazily built
 * instance through getInstance. The builder registers step migrations from version 5 up to 11, and
 * Room chains them, so a version 7 database runs 7→8, 8→9, 9→10 and 10→11 in turn. A starting
 * version with no path, such as one below 5, falls back to dropping and recreating every table.
 * Any entity schema change needs a version bump and a matching migration here, or the fallback
 * wipes existing data.
 */
package com.tordanor.android.data_db.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.tordanor.android.data_db.db.catchup.CatchupDao
import com.tordanor.android.data_db.db.catchup.entity.CatchupProgrammeDb
import com.tordanor.android.data_db.db.drmlicense.entity.DrmPersistentLicenseDb
import com.tordanor.android.data_db.db.tv.entity.AssignedChannelsAndCategoriesIds
import com.tordanor.android.data_db.db.tv.entity.BaseChannelDb
import com.tordanor.android.data_db.db.tv.entity.TvCategoryDb
import com.tordanor.android.data_db.db.vod.entity.TvShowDb
import com.tordanor.android.data_db.db.vod.entity.TvShowEpisodeDb
import com.tordanor.android.data_db.db.vod.entity.TvShowSeasonDb
import com.tordanor.android.data_db.db.vod.entity.VodDb
import com.tordanor.android.data_db.db.drmlicense.DrmPersistentLicenseDao
import com.tordanor.android.data_db.db.tv.TvDao
import com.tordanor.android.data_db.db.vod.VodDao

/**
Main database description.
 */
@Database(
    entities = [BaseChannelDb::class, TvCategoryDb::class, AssignedChannelsAndCategoriesIds::class, CatchupProgrammeDb::class,
        DrmPersistentLicenseDb::class, VodDb::class, TvShowDb::class, TvShowSeasonDb::class, TvShowEpisodeDb::class],
    version = 11,
    exportSchema = false
)
/**
 * Room generates the concrete subclass and the DAO getters at build time.
 */
abstract class AppDataBase : RoomDatabase() {
    abstract val tvDao: TvDao
    abstract val catchupDao: CatchupDao
    abstract val vodDao: VodDao
    abstract val drmPersistentLicenseDao: DrmPersistentLicenseDao

    companion object {
        const val DATABASE_NAME = "TORDANOR_DB"

        /**
         * Cached singleton, null until the first getInstance call builds it and reused after that.
         */
        private var instance: AppDataBase? = null

        /**
         * Builds the database on the first call and returns the same object on later calls.
         * Main-thread queries are allowed, so DAO calls made from UI code do not throw.
         */
        fun getInstance(context: Context): AppDataBase {
            if (instance == null) {

                // Migrations are matched by their start and end versions, so the order of the
                // addMigrations calls does not matter. The destructive fallback applies only when
                // no chain of them reaches version 11.
                instance = Room.databaseBuilder(context,
                        AppDataBase::class.java, DATABASE_NAME)
                        .allowMainThreadQueries()
                        .addMigrations(MIGRATION_5_6)
                        .addMigrations(MIGRATION_6_7)
                        .addMigrations(MIGRATION_7_8)
                        .addMigrations(MIGRATION_8_9)
                        .addMigrations(MIGRATION_9_10)
                        .addMigrations(MIGRATION_10_11)
                        .fallbackToDestructiveMigration()
                        .build()
            }
            return instance!!
        }

        /**
         * Recreates the license table from scratch, so licenses stored at version 5 are discarded
         * rather than converted.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS `drm_persistent_licenses`")
                database.execSQL("CREATE TABLE IF NOT EXISTS `drm_persistent_licenses` (`drmPsshKid` TEXT NOT NULL, `keyId` BLOB NOT NULL, `expirationTime` INTEGER NOT NULL, PRIMARY KEY(`drmPsshKid`))")
            }
        }

        /**
         * Drops and recreates the license table again with the same columns, then adds the season
         * and episode tables. IF NOT EXISTS keeps those creates harmless when the tables already
         * exist.
         */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE IF EXISTS `drm_persistent_licenses`")
                database.execSQL("CREATE TABLE IF NOT EXISTS `drm_persistent_licenses` (`drmPsshKid` TEXT NOT NULL, `keyId` BLOB NOT NULL, `expirationTime` INTEGER NOT NULL, PRIMARY KEY(`drmPsshKid`))")

                database.execSQL("CREATE TABLE IF NOT EXISTS `tv_shows_seasons` (`seasonDisplayNumber` TEXT, `seasonYear` INTEGER, `seasonDirectors` TEXT, `seasonSortOrder` INTEGER, `seasonName` TEXT NOT NULL, `seasonDescription` TEXT, `id` INTEGER NOT NULL, `seasonStars` TEXT, `seasonParentShowId` INTEGER NOT NULL, PRIMARY KEY(`id`))")

                database.execSQL("CREATE TABLE IF NOT EXISTS `tv_shows_episodes` (`episodeDisplayNumber` TEXT, `episodeWatched` INTEGER, `episodeReleaseTime` INTEGER, `episodeDirectors` TEXT, `episodeSortOrder` INTEGER, `episodeLength` TEXT, `episodeName` TEXT, `episodeDescription` TEXT, `episodeId` INTEGER NOT NULL, `episodeStars` TEXT, `episodeResolution` TEXT, `episodeLandscapeImageUrl` TEXT, `episodePortraitImageUrl` TEXT, `episodeBackgroundImageUrl` TEXT, `episodeParentTvShowId` INTEGER NOT NULL, `episodeParentSeasonId` INTEGER, `episodeWatchedTime` INTEGER, `episodeVideoDuration` INTEGER, `episodeLatestPosition` INTEGER, PRIMARY KEY(`episodeId`))")
            }
        }

        /**
         * Existing show rows get -1 for both counts, since a NOT NULL column added by ALTER TABLE
         * needs a default.
         */
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE tvshows ADD COLUMN seasonCount INTEGER DEFAULT -1 NOT NULL ")
                database.execSQL("ALTER TABLE tvshows ADD COLUMN episodeCount INTEGER DEFAULT -1 NOT NULL ")
            }
        }

        /**
         * Existing channels get chat allowed (1) and a last update time of 0.
         */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE channels ADD COLUMN isChatAllowed INTEGER DEFAULT 1 NOT NULL")
                database.execSQL("ALTER TABLE channels ADD COLUMN lastUpdatedTime INTEGER DEFAULT 0 NOT NULL")
            }
        }


        /**
         * Empties the license table and rebuilds channels with a fixed column list, so every
         * stored channel row is lost. In the new table, isChatAllowed and lastUpdatedTime have no
         * default.
         */
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DELETE FROM `drm_persistent_licenses`")
                database.execSQL("DROP TABLE channels")
                database.execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` INTEGER NOT NULL, `orderType` TEXT, `epgId` TEXT, `channelNumber` INTEGER, `liveRewind` INTEGER, `name` TEXT, `locked` INTEGER, `resolution` TEXT, `logoUrl` TEXT, `watchEnd` INTEGER NOT NULL, `watchAllTime` INTEGER NOT NULL, `isChatAllowed` INTEGER  NOT NULL, `lastUpdatedTime` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            }
        }

        /**
         * Rows that already exist get 0.
         */
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE channels ADD COLUMN isBlockedByAcl INTEGER NOT NULL DEFAULT 0")
            }
        }
    }
}
