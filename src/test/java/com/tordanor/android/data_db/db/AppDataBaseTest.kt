/*
 * Runs the app's TV and VOD database sources over an in-memory Room database and checks what their
 * queries return after writes. A separate test builds a real database file and rolls its channels
 * table back to version 10. It then checks that getInstance migrates the file without losing rows.
 */
package com.tordanor.android.data_db.db

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.base_core.domain.tv_show.TvShowEpisode
import com.tordanor.android.data_db.db.tv.TvDbSourceImpl
import com.tordanor.android.data_db.db.vod.VodDbSourceImpl
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.repository.tv.TvChannelsDTO.ChannelAndCategoryIdsDTO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The Room database through the app's own db sources, and the migration to version 11. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppDataBaseTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Main-thread queries are allowed because the tests call the sources directly on the test
     * thread; each test gets a new database, closed after it.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDataBase::class.java).allowMainThreadQueries().build()

    @After
    fun close() = db.close()

    /**
     * orderType is the id as text and channelNumber equals the id, so both orderings agree.
     */
    private fun channel(id: Int, name: String, blocked: Boolean = false) =
        BaseChannel(orderType = "$id", channelNumber = id, name = name, id = id, locked = false, isBlockedByAcl = blocked)

    @Test
    fun storesChannelsByCategoryAndSearchLeavesOutBlockedOnes() {
        val source = TvDbSourceImpl(db.tvDao, TordanorSharedPreferences(context))
        // Category id 5, which the mapping pairs below refer to.
        val news = TvCategory(1, name = "News", id = 5)
        // The pairs link channels 1 and 2 to category 5 and channel 3 to category 0; channel 2 is
        // blocked.
        source.refreshTvContent(emptyList(), listOf(news), emptyList(), null,
            listOf(channel(1, "News One"), channel(2, "News Two", blocked = true), channel(3, "Sport")),
            listOf(ChannelAndCategoryIdsDTO(5, 1), ChannelAndCategoryIdsDTO(5, 2), ChannelAndCategoryIdsDTO(0, 3)))

        // Only News comes back, since category 0 was not among those stored.
        assertEquals(listOf("News"), source.getTvCategories().map { it.name })
        // With a null filter, blocked channel 2 is still listed under its category.
        assertEquals(listOf(1, 2), source.getChannelsList(5, null).map { it.id })
        // With a LIKE pattern, only unblocked matches remain: channel 2's name matches, but it is
        // left out.
        assertEquals(listOf(1), source.getChannelsList(5, "%News%").map { it.id })
        source.updateChannelWatchedData(1_000, 5_000, 3)
        source.updateChannelWatchedData(1_000, 2_000, 1)
        // Both calls share 1_000; channel 3, given 5_000, ranks before channel 1, given 2_000.
        assertEquals(listOf(3, 1), source.getMostWatched().map { it.id })
    }

    @Test
    fun keepsMoviesInProgressAndDropsFinishedOnes() {
        val source = VodDbSourceImpl(db.vodDao)
        source.updateMovieWatchedData(Movie(id = 1, name = "A", latestPosition = 10, videoDuration = 100))
        source.updateMovieWatchedData(Movie(id = 2, name = "B", latestPosition = 90, videoDuration = 100))
        // B, at 90 of 100, comes before A, at 10 of 100.
        assertEquals(listOf("B", "A"), source.getLastWatchedMovies(10).map { it.name })

        // Position equal to duration: B is finished and leaves the stored list.
        source.updateMovieWatchedData(Movie(id = 2, name = "B", latestPosition = 100, videoDuration = 100))
        assertEquals(listOf("A"), source.getAllVodsFromDb().map { it.name })

        source.updateMovieFavoriteData(Movie(id = 3, name = "C", isFavorite = true))
        // The favourite is listed on its own, without any watch position.
        assertEquals(listOf("C"), source.getMoviesFavoriteWithRestrictedCounts(5).map { it.name })
    }

    @Test
    fun listsTheLatestEpisodeInProgressPerShow() {
        val source = VodDbSourceImpl(db.vodDao)
        val show = TvShow(name = "Harbor", id = 7)
        source.insertOrUpdateStoredTvShowEpisode(null, null, TvShowEpisode(id = 70, name = "Pilot", watchedTime = 1, latestPosition = 5), null, show)
        // Two episodes of show 7; "Two" has the later watchedTime.
        source.insertOrUpdateStoredTvShowEpisode(null, null, TvShowEpisode(id = 71, name = "Two", watchedTime = 2, latestPosition = 5), null, show)

        val items = source.getStoredEpisodesLikeDashboardItems()
        // The dashboard gives one entry per show, the later episode only.
        assertEquals(listOf("Two"), items.map { it.episode.name })
        assertEquals("Harbor", items.single().tvShow?.name)
        assertEquals(7, items.single().tvShowId)
        // Both episodes stay stored; sorting the ids makes the check independent of query order.
        assertEquals(listOf(70, 71), source.getStoredEpisodesByTvShowIdAndSeasonId(7, null).map { it.id }.sorted())
    }

    @Test
    fun migratesVersion10KeepingItsChannels() {
        // A version 11 file turned back into version 10: the channels table as migration 9→10 left it.
        // getInstance caches one database per process; another test in this sandbox may have built it already.
        AppDataBase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Building and opening a file-backed database creates the file at the current version
        // before it is rolled back.
        val file = context.getDatabasePath(AppDataBase.DATABASE_NAME)
        Room.databaseBuilder(context, AppDataBase::class.java, AppDataBase.DATABASE_NAME).build().apply { openHelper.writableDatabase; close() }
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE).apply {
            // The recreated table has the version 10 columns, without isBlockedByAcl.
            execSQL("DROP TABLE channels")
            execSQL("CREATE TABLE IF NOT EXISTS `channels` (`id` INTEGER NOT NULL, `orderType` TEXT, `epgId` TEXT, `channelNumber` INTEGER, `liveRewind` INTEGER, `name` TEXT, `locked` INTEGER, `resolution` TEXT, `logoUrl` TEXT, `watchEnd` INTEGER NOT NULL, `watchAllTime` INTEGER NOT NULL, `isChatAllowed` INTEGER  NOT NULL, `lastUpdatedTime` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            execSQL("INSERT INTO channels (id, name, watchEnd, watchAllTime, isChatAllowed, lastUpdatedTime) VALUES (4, 'Kept', 0, 0, 1, 0)")
            // Sets SQLite's user_version, which Room reads to choose the migrations to run.
            version = 10
            close()
        }

        // Opening through getInstance runs migration 10 to 11 on the file; row 4 must survive it.
        val migrated = AppDataBase.getInstance(context).tvDao.getChannelById(4)!!
        assertEquals("Kept", migrated.name)
        // The column added by the migration reads false for the old row.
        assertFalse(migrated.isBlockedByAcl)
    }
}
