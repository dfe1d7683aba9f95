package com.tordanor.android.epg_ui

import android.app.Application
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.base_core.domain.DictionaryProvider
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.data_db.db.AppDataBase
import com.tordanor.android.data_db.db.catchup.CatchupDbSourceImpl
import com.tordanor.android.data_db.db.tv.TvDbSourceImpl
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.epg_core.EpgUseCase
import com.tordanor.android.epg_core.entity.EpgAction
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgViewModel
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl
import com.tordanor.android.repository.TVRepositoryImpl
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
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.TvUseCase
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import com.tordanor.android.testing.AppSession
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** EPG jobs as a user meets them, through MobileEpgViewModel, EpgPresenterImpl, the EPG and TV use cases, TVRepositoryImpl and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EpgJobsTest {
    private lateinit var vm: MobileEpgViewModel
    private lateinit var library: LibraryRepositoryImpl

    private inline fun <reified T> fake(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
        when (m.returnType) {
            java.lang.Boolean.TYPE -> m.name == "isApiVersionV3"
            Integer.TYPE -> 0
            String::class.java -> ""
            else -> null
        }
    } as T

    @Before
    fun setUp() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppSession.firebase(app)
        val api = ApiGetImpl(object : AppCertificateProvider {
            override fun getCertificate() = "".byteInputStream()
        }, AppSession.backend(), AnnouncementsProcessing(), fake<SystemProvider>())
        val prefs = TordanorSharedPreferences(app)
        prefs.saveFeaturesAvailability(api.login(null, null, null, "demo", "demo1234", null, "test", null, null, "android", null).data!!)
        val db = Room.inMemoryDatabaseBuilder(app, AppDataBase::class.java).allowMainThreadQueries().build()
        library = LibraryRepositoryImpl(LibraryNetDataSource(api))
        val tvRepository = TVRepositoryImpl(LiveRepositoryImpl(TvNetDataSource(api), TvDbSourceImpl(db.tvDao, prefs)),
            EpgRepositoryImpl(EpgNetDataSource(api), EpgInternalDataSource(prefs)),
            CatchupRepositoryImpl(CatchupNetDataSource(api), CatchupInternalDataSource(prefs, CatchupDbSourceImpl(db.catchupDao))),
            library, prefs, CarouselsRepositoryImpl(CarouselsNetDataSource(api), prefs))
        tvRepository.updateTvContent()
        vm = MobileEpgViewModel(EpgPresenterImpl(EpgUseCase(tvRepository), TvUseCase(tvRepository, fake<DictionaryProvider>()), ErrorProcessing()))
        vm.doInitialAction(true)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the check holds. */
    private fun until(what: String, check: () -> Boolean) {
        repeat(200) {
            idle()
            if (check()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** What a category click sends; the page result brings the channels' programmes. */
    private fun openCategory(name: String): List<EpgItem> {
        var categories: List<TvCategory> = emptyList()
        var page: List<EpgItem> = emptyList()
        vm.linkEpgCategoryLiveData().observeForever { categories = it }
        vm.linkEpgItemsUpdateResult().observeForever { page = it.second }
        until("categories") { categories.isNotEmpty() }
        vm.onAction(EpgAction.UpdateEpgItemsAction(categories.first { it.name == name }, 0, null, vm.getModel().tvPageSize, true, true, 0))
        until("the $name page") { page.any { !it.epgProgrammeList.isNullOrEmpty() } }
        return page
    }

    @Test
    fun showsTheChannelsOfACategoryWithTheirProgrammesByDay() {
        val news = openCategory("News")
        assertEquals(listOf("Tordanor News", "City 24"), news.map { it.tvChannel.name })
        val programmes = news.first().epgProgrammeList!!
        assertTrue(programmes.map { it.title }.containsAll(listOf("Morning News", "Weather", "World Report")))
        assertTrue(programmes.first().description!!.endsWith("on Tordanor News"))
        // The programme list spans several days, which the date strip offers.
        assertTrue(programmes.map { it.startMillis / 86_400_000 }.distinct().size > 1)
    }

    @Test
    fun recordsAProgrammeIntoTheLibrary() {
        val news = openCategory("News").first { it.tvChannel.id == 101 }
        val later = news.epgProgrammeList!!.first { it.startMillis > System.currentTimeMillis() }
        vm.onAction(EpgAction.UpdateProgrammesRecordStateAction(news.tvChannel.id, later))
        until("a library record of ${later.title}") {
            runBlocking { library.getLibraryRecords(LibraryRequestModel(0, 20)) }.data?.content.orEmpty().any { it.name == later.title }
        }
    }

    @Test
    fun playsTheChosenChannelLive() {
        val events = mutableListOf<Event>()
        vm.setUiActionChangeListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) { events.add(event) }
        })
        val arena = openCategory("Sports").first { it.tvChannel.name == "Arena" }
        vm.onAction(TvAction.UpdateModelAction(TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE, SourceDataType.DefaultType),
            vm.getModel().selectedCategory, vm.getChannelItemById(arena.tvChannel.id), null, NavigationItems.EPG, true, true, false))
        until("the move to the player") { events.any { it is TvEvent.RefreshScreenEvent && it.value == NavigationItems.TV_PLAYER } }
        assertEquals(arena.tvChannel.id, vm.getModel().selectedChannelItem!!.channel.id)
    }
}
