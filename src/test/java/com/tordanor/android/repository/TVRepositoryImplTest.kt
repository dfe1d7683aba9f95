/*
 * Syncs TV content from the backend stub into an in-memory Room database and checks what the
 * repository reads back. The repository is wired the way the app builds it. Live, EPG, catchup,
 * library and carousel repositories all sit over one ApiGetImpl that is logged in as the demo
 * account, and they share one preferences store and one database. tvDb is kept as a field, so a
 * test can also read the stored channels directly. Each test must call updateTvContent() before it
 * reads categories or channels.
 */
package com.tordanor.android.repository

import android.app.Application
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.data_db.db.AppDataBase
import com.tordanor.android.data_db.db.catchup.CatchupDbSourceImpl
import com.tordanor.android.data_db.db.tv.TvDbSourceImpl
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.repository.carousels.data_source.CarouselsNetDataSource
import com.tordanor.android.repository.carousels.repository.CarouselsRepositoryImpl
import com.tordanor.android.repository.catchup.CatchupRepositoryImpl
import com.tordanor.android.repository.catchup.data_source.CatchupInternalDataSource
import com.tordanor.android.repository.catchup.data_source.CatchupNetDataSource
import com.tordanor.android.repository.epg.data_source.EpgInternalDataSource
import com.tordanor.android.repository.epg.data_source.EpgNetDataSource
import com.tordanor.android.repository.epg.repository.EpgRepositoryImpl
import com.tordanor.android.repository.library.LibraryRepositoryImpl
import com.tordanor.android.repository.library.data_source.LibraryNetDataSource
import com.tordanor.android.repository.tv.data_source.TvNetDataSource
import com.tordanor.android.repository.tv.repository.LiveRepositoryImpl
import com.tordanor.android.testing.AppSession
import com.tordanor.stubs.backend.BackendStub
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The TV content sync: server categories and channels diffed into the database and the caches. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TVRepositoryImplTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Room's main-thread check is turned off because the tests query from the Robolectric test
     * thread, which is the main thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(context, AppDataBase::class.java).allowMainThreadQueries().build()
    /**
     * A dynamic proxy answers every SystemProvider call by its return type; unknown types,
     * including boxed ones, get null.
     */
    private val systemProvider = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SystemProvider::class.java)) { _, method, _ ->
        when (method.returnType) {
            // Of all methods returning a primitive boolean, only isApiVersionV3 yields true;
            // equals() on the proxy therefore always yields false.
            java.lang.Boolean.TYPE -> method.name == "isApiVersionV3"
            Integer.TYPE -> 0
            String::class.java -> ""
            else -> null
        }
    } as SystemProvider

    /**
     * Runs before each test, ahead of any repository being built.
     */
    @Before
    fun initFirebase() = AppSession.firebase()

    /**
     * JUnit makes a new instance per test, so each test gets its own database, and this closes it.
     */
    @After
    fun close() = db.close()

    /**
     * The repository writes and the assertions read through these same instances, so the check on
     * stored channels sees what the sync stored.
     */
    private val prefs = TordanorSharedPreferences(context)
    private val tvDb = TvDbSourceImpl(db.tvDao, prefs)

    /** The repository as the app builds it, over a fresh backend stand-in where the demo account is logged in. */
    private suspend fun loggedInRepository(): TVRepositoryImpl {
        // The certificate is read from a path relative to the working directory, and the server
        // URL is the one BackendStub.start() returns for a fresh stub.
        val api = ApiGetImpl(object : AppCertificateProvider {
            override fun getCertificate() = java.io.File("src/main/res/raw/lets_encrypt_x3_cross_signed.pem").inputStream()
        }, BackendStub.start(), AnnouncementsProcessing(), systemProvider)
        // The login result is not checked, so a failed login surfaces later as failed updates.
        api.login(null, null, null, "demo", "demo1234", null, "test", null, null, "android", null)
        // The shared prefs also feed the EPG, catchup and carousel repositories.
        return TVRepositoryImpl(
            LiveRepositoryImpl(TvNetDataSource(api), tvDb),
            EpgRepositoryImpl(EpgNetDataSource(api), EpgInternalDataSource(prefs)),
            CatchupRepositoryImpl(CatchupNetDataSource(api), CatchupInternalDataSource(prefs, CatchupDbSourceImpl(db.catchupDao))),
            LibraryRepositoryImpl(LibraryNetDataSource(api)), prefs, CarouselsRepositoryImpl(CarouselsNetDataSource(api), prefs))
    }

    @Test
    fun storesTheServerChannelsAndKeepsThemWhenNothingChanged() = runBlocking {
        val repository = loggedInRepository()

        assertEquals(RequestStatus.SUCCESS, repository.updateTvContent().requestStatus)
        // The category with id 0 is treated as holding every channel; single fails if none, or
        // more than one, has that id.
        val all = repository.getTvCategoryList().data!!.single { it.id == 0 }
        // The stub's seven channels must come back numbered 1 to 7, in that order.
        assertEquals((1..7).toList(), repository.getTvChannels(all, null).data!!.map { it.channel.channelNumber })
        val news = repository.getTvCategoryList().data!!.single { it.name == "News" }
        val newsIds = repository.getTvChannels(news, null).data!!.map { it.id }
        // News must be a real filter: not empty, and smaller than the full list of seven.
        assertTrue(newsIds.isNotEmpty() && newsIds.size < 7)

        // A second sync with nothing changed must succeed and leave all seven stored channels in
        // place.
        assertEquals(RequestStatus.SUCCESS, repository.updateTvContent().requestStatus)
        assertEquals(7, tvDb.getChannelsList(0, null).size)
    }

    @Test
    fun aTypedChannelNumberKeepsTheSearchResults() = runBlocking {
        val repository = loggedInRepository()
        assertEquals(RequestStatus.SUCCESS, repository.updateTvContent().requestStatus)
        val all = repository.getTvCategoryList().data!!.single { it.id == 0 }
        // The unfiltered list is loaded first, as the channel screen would, before any search is
        // run.
        repository.getTvChannels(all, null)
        assertEquals(listOf(3), repository.getTvChannels(all, "Sport").data!!.map { it.channel.channelNumber })
        // On the search results the user types a number that no channel has; the other categories load meanwhile.
        repository.getChannelItemByNumber("Sport", all, 9, false)
        // After a lookup for channel 9, which matches nothing, the "Sport" search still counts one
        // channel.
        assertEquals(1, repository.getCategorySize(all, "Sport"))
    }
}
