package com.tordanor.android.mainscreen_ui

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DictionaryProvider
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.media.BannersContentEntity
import com.tordanor.android.base_core.domain.movie.Movie
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.catchup_core.CatchupUseCase
import com.tordanor.android.data_db.db.AppDataBase
import com.tordanor.android.data_db.db.catchup.CatchupDbSourceImpl
import com.tordanor.android.data_db.db.tv.TvDbSourceImpl
import com.tordanor.android.data_db.db.vod.VodDbSourceImpl
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.data_net.ApiGetImpl
import android.content.pm.ServiceInfo
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.ComponentDiscoveryService
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.library_core.LibraryUseCase
import com.tordanor.android.mainscreen_core.MainScreenUseCase
import com.tordanor.android.mainscreen_ui.presentation.MainScreenViewModel
import com.tordanor.android.mainscreen_ui.presenter.MainScreenPresenterImpl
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
import com.tordanor.android.repository.login.data_source.LoginNetDataSource
import com.tordanor.android.repository.main_frame.MainFrameRepositoryImpl
import com.tordanor.android.repository.main_frame.data_source.MainFrameNetSource
import com.tordanor.android.repository.main_screen.MainScreenRepositoryImpl
import com.tordanor.android.repository.tv.data_source.TvNetDataSource
import com.tordanor.android.repository.tv.repository.LiveRepositoryImpl
import com.tordanor.android.repository.vod.data_source.VodNetDataSource
import com.tordanor.android.repository.vod.repository.VodRepositoryImpl
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.TvUseCase
import com.tordanor.android.tv_core.entity.TvAction
import com.tordanor.android.tv_core.entity.TvEvent
import com.tordanor.android.vod_core.movies.MoviesUseCase
import com.tordanor.android.vod_core.tv_show.TvShowUseCase
import com.tordanor.stubs.backend.BackendStub
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.ThemeObservable
import com.tordanor.android.base_ui.di.AppComponentsHolder
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactory
import com.tordanor.android.mainscreen_ui.di.MainSubComponent
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainFragment
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainViewModel
import com.tordanor.android.mainscreen_ui.presentation.atb.di.StbMainFragmentSubComponent
import com.tordanor.android.mainscreen_ui.presentation.mobile.di.MobileMainFragmentSubComponent
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI
import javax.inject.Provider
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The home screen's rows and banners come from the backend stand-in; a row item opens its screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = HomeJobsTest.App::class)
class HomeJobsTest {

    /** The TV box host: the home's STB subcomponent injects the view model factory and the timer. */
    class App : Application(), AppTordanor by proxy<AppTordanor>({ name ->
        if (name == "getSubComponents") proxy<AppComponentsHolder>({ if (it == "getMainComponent") main else null }) else null
    }) {
        private val theme by lazy { ThemeObservable(AppTheme.ATB_DARK_THEME) }
        override fun getThemeObservable() = theme
    }

    class Host : FragmentActivity(), StbRouter by proxy<StbRouter>({ if (it == "moveTo") moves.add(it) else null })

    companion object {
        val moves = mutableListOf<String>()
        var stbViewModel: (() -> StbMainViewModel)? = null
        val main = object : MainSubComponent {
            override fun provideMobileComponent(): MobileMainFragmentSubComponent = throw UnsupportedOperationException()
            override fun provideStbComponent() = object : StbMainFragmentSubComponent {
                override fun inject(fragment: StbMainFragment) {
                    fragment.viewModelFactory = ViewModelFactory(mapOf<Class<out ViewModel>, Provider<ViewModel>>(StbMainViewModel::class.java to Provider { stbViewModel!!() }))
                    fragment.globalTimer = GlobalTimer()
                }
            }
        }

        inline fun <reified T> proxy(crossinline answer: (String) -> Any?): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
            answer(m.name) ?: when (m.returnType) { java.lang.Boolean.TYPE -> false; Integer.TYPE -> 0; else -> null }
        } as T
    }

    private inline fun <reified T> fake(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
        when (m.returnType) {
            java.lang.Boolean.TYPE -> m.name == "isApiVersionV3"
            Integer.TYPE -> 0
            String::class.java -> ""
            else -> null
        }
    } as T

    /** The home graph as DaggerApplicationComponentImpl builds it, over a signed-in demo account. */
    private fun home(): MainScreenViewModel = MainScreenViewModel(presenter())

    private fun presenter(): MainScreenPresenterImpl = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // ApiGetImpl logs to Crashlytics, which needs the default Firebase app and its registrars.
        if (FirebaseApp.getApps(app).isEmpty()) {
            shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
                packageName = app.packageName
                name = ComponentDiscoveryService::class.java.name
                metaData = android.os.Bundle().apply {
                    listOf("crashlytics.CrashlyticsRegistrar", "installations.FirebaseInstallationsRegistrar", "sessions.FirebaseSessionsRegistrar",
                        "datatransport.TransportRegistrar", "ktx.FirebaseCommonKtxRegistrar")
                        .forEach { putString("com.google.firebase.components:com.google.firebase.$it", "com.google.firebase.components.ComponentRegistrar") }
                }
            })
            FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("test").setApiKey("AIza" + "0".repeat(35)).build())
        }
        val systemProvider = fake<SystemProvider>()
        val api = ApiGetImpl(object : AppCertificateProvider {
            override fun getCertificate() = "".byteInputStream()
        }, BackendStub.start(), AnnouncementsProcessing(), systemProvider)
        val prefs = TordanorSharedPreferences(app)
        prefs.saveFeaturesAvailability(api.login(null, null, null, "demo", "demo1234", null, "test", null, null, "android", null).data!!)
        val db = Room.inMemoryDatabaseBuilder(app, AppDataBase::class.java).allowMainThreadQueries().build()
        val carousels = CarouselsRepositoryImpl(CarouselsNetDataSource(api), prefs)
        val tvRepository = TVRepositoryImpl(LiveRepositoryImpl(TvNetDataSource(api), TvDbSourceImpl(db.tvDao, prefs)),
            EpgRepositoryImpl(EpgNetDataSource(api), EpgInternalDataSource(prefs)),
            CatchupRepositoryImpl(CatchupNetDataSource(api), CatchupInternalDataSource(prefs, CatchupDbSourceImpl(db.catchupDao))),
            LibraryRepositoryImpl(LibraryNetDataSource(api)), prefs, carousels)
        tvRepository.updateTvContent()
        val vodRepository = VodRepositoryImpl(VodNetDataSource(api), VodDbSourceImpl(db.vodDao), prefs, carousels)
        val repository = MainScreenRepositoryImpl(tvRepository, vodRepository, carousels, MainFrameRepositoryImpl(prefs, MainFrameNetSource(api), LoginNetDataSource(api)))
        MainScreenPresenterImpl(MainScreenUseCase(repository, systemProvider), MoviesUseCase(vodRepository), TvShowUseCase(vodRepository),
            TvUseCase(tvRepository, fake<DictionaryProvider>()), CatchupUseCase(tvRepository), LibraryUseCase(LibraryRepositoryImpl(LibraryNetDataSource(api))), ErrorProcessing())
    }

    private fun <T> LiveData<T>.await(check: (T) -> Boolean): T {
        var last: T? = null
        observeForever { last = it }
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            last?.let { if (check(it)) return it }
            Thread.sleep(50)
        }
        throw AssertionError("no matching value, last: $last")
    }

    @Test
    fun rowsAndBannersLoadAndAFeaturedChannelOpensThePlayer() {
        val vm = home()
        val events = mutableListOf<Event>()
        vm.initData()
        vm.setActionChangedListener(object : OnUiEventRefreshListener {
            override fun onUiEventReceived(event: Event) { events += event }
        })
        val rows = listOf(SourceDataType.FeaturedTvType, SourceDataType.FeaturedMoviesType, SourceDataType.BannerType)
        vm.getDataForScreen(rows)
        val data: Map<SourceDataType, List<BaseNameEntity>> = vm.linkMainScreenDataLiveData().await { it.keys.containsAll(rows) }
        assertEquals(listOf(101, 103, 105), data.getValue(SourceDataType.FeaturedTvType).map { it.id })
        assertTrue(data.getValue(SourceDataType.FeaturedMoviesType).all { it is Movie } && data.getValue(SourceDataType.FeaturedMoviesType).isNotEmpty())
        assertTrue(data.getValue(SourceDataType.BannerType).isNotEmpty() && data.getValue(SourceDataType.BannerType).all { it is BannersContentEntity })

        // What a tap on a featured channel sends (MobileMainFragment.doTvFeaturedClickAction).
        val channel = data.getValue(SourceDataType.FeaturedTvType).first() as ChannelItem
        vm.onAction(TvAction.UpdateModelAction(TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE, SourceDataType.DefaultType),
            vm.tvModel.carouselsCategory, channel, null, NavigationItems.HOME, true, true, false))
        repeat(100) { if (events.none { it is TvEvent.RefreshScreenEvent }) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
        assertEquals(NavigationItems.TV_PLAYER, (events.first { it is TvEvent.RefreshScreenEvent } as TvEvent.RefreshScreenEvent).value)
        assertEquals(channel.id, vm.tvModel.selectedChannelItem?.id)
    }

    @Test
    fun tvHomeShowsOneRowPerTabAndATabSwitchesRows() {
        val presenter = presenter()
        stbViewModel = { StbMainViewModel(proxy<MoviesPresenterUI>({ null }), presenter, fake<SystemProvider>()) }
        val host = Robolectric.buildActivity(Host::class.java).also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat) }.setup().get()
        val screen = StbMainFragment()
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, screen).commitNow()
        var rows = 0
        repeat(200) { if (rows < 2) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); rows = screen.listRowsFragment?.adapter?.size() ?: 0 } }
        assertTrue("rows: $rows", rows >= 2)
        screen.selectRow(1)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, screen.listRowsFragment!!.selectedPosition)
    }
}
