package com.tordanor.android.tv_ui

import android.app.Application
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.ComponentDiscoveryService
import com.tordanor.android.base_core.domain.DictionaryProvider
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.catchup_core.CatchupUseCase
import com.tordanor.android.data_db.db.AppDataBase
import com.tordanor.android.data_db.db.catchup.CatchupDbSourceImpl
import com.tordanor.android.data_db.db.tv.TvDbSourceImpl
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.data_net.ssl.AppCertificateProvider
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
import com.tordanor.android.tv_core.entity.TvPlayerAction
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvViewModel
import com.tordanor.android.tv_ui.presentation.stb.StbTvViewModel
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.stubs.backend.BackendStub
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

/** Live TV jobs as a user meets them, through the view models, LivePresenterImpl, TvUseCase, TVRepositoryImpl and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveTvJobsTest {
    private lateinit var presenter: LivePresenterImpl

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
        // ApiGetImpl logs to Crashlytics, which needs the default Firebase app and its registrars.
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = ComponentDiscoveryService::class.java.name
            metaData = Bundle().apply {
                listOf("crashlytics.CrashlyticsRegistrar", "installations.FirebaseInstallationsRegistrar", "sessions.FirebaseSessionsRegistrar",
                    "datatransport.TransportRegistrar", "ktx.FirebaseCommonKtxRegistrar").forEach { putString("com.google.firebase.components:com.google.firebase.$it", "com.google.firebase.components.ComponentRegistrar") }
            }
        })
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("test").setApiKey("AIza" + "0".repeat(35)).build())
        val api = ApiGetImpl(object : AppCertificateProvider {
            override fun getCertificate() = "".byteInputStream()
        }, BackendStub.start(), AnnouncementsProcessing(), fake<SystemProvider>())
        val prefs = TordanorSharedPreferences(app)
        // What the login screen and the main frame do before TV opens: sign in, keep the features, load the channel base.
        prefs.saveFeaturesAvailability(api.login(null, null, null, "demo", "demo1234", null, "test", null, null, "android", null).data!!)
        val db = Room.inMemoryDatabaseBuilder(app, AppDataBase::class.java).allowMainThreadQueries().build()
        val tvRepository = TVRepositoryImpl(LiveRepositoryImpl(TvNetDataSource(api), TvDbSourceImpl(db.tvDao, prefs)),
            EpgRepositoryImpl(EpgNetDataSource(api), EpgInternalDataSource(prefs)),
            CatchupRepositoryImpl(CatchupNetDataSource(api), CatchupInternalDataSource(prefs, CatchupDbSourceImpl(db.catchupDao))),
            LibraryRepositoryImpl(LibraryNetDataSource(api)), prefs, CarouselsRepositoryImpl(CarouselsNetDataSource(api), prefs))
        tvRepository.updateTvContent()
        presenter = LivePresenterImpl(TvUseCase(tvRepository, fake<DictionaryProvider>()), ErrorProcessing(), CatchupUseCase(tvRepository))
    }

    /** Runs the main looper, while the network works on its own threads, until the check passes. */
    private fun until(what: () -> Any?, check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(50)
        }
        throw AssertionError("no match, last: ${what()}")
    }

    private fun <T> LiveData<T>.await(check: (T) -> Boolean = { true }): T {
        var last: T? = null
        observeForever { last = it }
        until({ last }) { last?.let(check) == true }
        return last!!
    }

    /** What a click on a category, channel or search submit sends. */
    private fun open(state: TvModel.GlobalTvModelState, category: TvCategory?, channel: ChannelItem? = null, search: String? = null) =
        TvAction.UpdateModelAction(state, category, channel, search, NavigationItems.TV_MAIN_SCREEN, true, false, true)

    private fun mobile() = MobileTvViewModel(presenter).also { it.doInitialAction(TvModel.GlobalTvModelState.MAIN_SCREEN, true) }

    private fun stbInPlayer(channelNumber: Int): StbTvViewModel = StbTvViewModel(presenter).also { vm ->
        vm.doInitialAction(TvModel.GlobalTvModelState.LIST, true)
        val channel = vm.linkTvChannelsLiveData().await { it.isNotEmpty() }.first { it.channel.channelNumber == channelNumber }
        vm.onAction(open(TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE, SourceDataType.DefaultType), vm.model.allCategory, channel))
    }

    private fun StbTvViewModel.playedUrl(check: (MediaUrl) -> Boolean): MediaUrl {
        onAction(TvPlayerAction.RequestUrlAction)
        return linkTVUrlLiveData().await(check)
    }

    @Test
    fun categoriesAndAChannelListComeFromTheBackend() {
        val vm = mobile()
        val categories = vm.linkCategoryListLiveData().await { it.isNotEmpty() }
        assertTrue(categories.map { it.name }.containsAll(listOf("News", "Sports", "Entertainment", "Kids")))
        vm.onAction(open(TvModel.GlobalTvModelState.LIST, categories.first { it.name == "Sports" }))
        assertEquals(listOf("Sport One", "Arena"), vm.linkTvChannelsLiveData().await { it.isNotEmpty() }.map { it.channel.name })
    }

    @Test
    fun searchFindsChannelsByName() {
        val vm = mobile()
        vm.onAction(open(TvModel.GlobalTvModelState.SEARCH, vm.model.allCategory, search = "city"))
        assertEquals(listOf("City 24"), vm.linkChannelsOtherSourceType().await().map { it.channel.name })
    }

    @Test
    fun playsAChannelAndSwitchesUpDownAndByNumber() {
        val vm = stbInPlayer(1)
        assertTrue(vm.playedUrl { true }.playbackUrl!!.endsWith("media/live/101.m3u8"))
        // Channel up is the next position in the category, channel down wraps to the last one.
        val position = vm.getChannelItemPosition(vm.model.selectedChannelItem)
        vm.onAction(TvAction.SelectChannelAction(vm.getChannelByPosition(position + 1)))
        assertTrue(vm.playedUrl { it.playbackUrl!!.endsWith("102.m3u8") }.playbackUrl!!.startsWith(BackendStub.current().baseUrl))
        vm.onAction(TvAction.SelectChannelAction(vm.getChannelByPosition(vm.getLastIndexForCurrentCategory())))
        vm.playedUrl { it.playbackUrl!!.endsWith("107.m3u8") }
        // A typed number selects that channel and the player asks for its URL.
        vm.onAction(TvAction.RequestChannelByNumber(3, false, false))
        until({ vm.model.selectedChannelItem }) { vm.model.selectedChannelItem?.channel?.channelNumber == 3 }
        vm.playedUrl { it.playbackUrl!!.endsWith("103.m3u8") }
    }

    @Test
    fun rewindsTheChannelBackInTime() {
        val vm = stbInPlayer(1)
        val tenMinutesAgo = System.currentTimeMillis() - 600_000
        vm.onAction(TvPlayerAction.SelectRewindModeAction(true, false, tenMinutesAgo))
        val url = vm.linkTVUrlLiveData().await { it is RewindTVUrlContainer } as RewindTVUrlContainer
        assertTrue(url.playUrl!!.contains("rewind-101-"))
        assertTrue(vm.model.playerModeState is TvModel.PlayerModState.LIVE_REWIND)
    }

    @Test
    fun favouritesCategoryHoldsTheFeaturedChannels() {
        val vm = mobile()
        val favourites = vm.linkCategoryListLiveData().await { it.isNotEmpty() }.first()
        assertEquals(vm.model.carouselsCategory.id, favourites.id)
        vm.onAction(open(TvModel.GlobalTvModelState.LIST, favourites))
        assertEquals(listOf(101, 103, 105), vm.linkTvChannelsLiveData().await { it.isNotEmpty() }.map { it.channel.id })
    }
}
