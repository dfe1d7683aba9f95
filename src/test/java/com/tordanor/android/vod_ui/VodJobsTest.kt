package com.tordanor.android.vod_ui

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
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.data_db.db.AppDataBase
import com.tordanor.android.data_db.db.vod.VodDbSourceImpl
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.repository.carousels.data_source.CarouselsNetDataSource
import com.tordanor.android.repository.carousels.repository.CarouselsRepositoryImpl
import com.tordanor.android.repository.vod.data_source.VodNetDataSource
import com.tordanor.android.repository.vod.repository.VodRepositoryImpl
import com.tordanor.android.vod_core.VodUseCase
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.MoviesUseCase
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesViewModel
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.TvShowUseCase
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.tordanor.stubs.backend.BackendStub
import java.lang.reflect.Proxy

/** Movie jobs as a user meets them, through the view model, MoviesPresenterImpl, MoviesUseCase, VodRepositoryImpl and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VodJobsTest {
    private lateinit var viewModel: StbMoviesViewModel
    private lateinit var tvShowViewModel: StbTvShowViewModel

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
        prefs.saveFeaturesAvailability(api.login(null, null, null, "demo", "demo1234", null, "test", null, null, "android", null).data!!)
        val db = Room.inMemoryDatabaseBuilder(app, AppDataBase::class.java).allowMainThreadQueries().build()
        val repository = VodRepositoryImpl(VodNetDataSource(api), VodDbSourceImpl(db.vodDao), prefs, CarouselsRepositoryImpl(CarouselsNetDataSource(api), prefs))
        viewModel = StbMoviesViewModel(MoviesPresenterImpl(MoviesUseCase(repository), ErrorProcessing(), VodUseCase(repository)))
        tvShowViewModel = StbTvShowViewModel(TvShowPresenterImpl(TvShowUseCase(repository), ErrorProcessing(), fake<SystemProvider>()))
    }

    private fun <T> LiveData<T>.await(check: (T) -> Boolean): T {
        var last: T? = null
        observeForever { last = it }
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (last?.let(check) == true) return last!!
            Thread.sleep(50)
        }
        throw AssertionError("no match, last: $last")
    }

    @Test
    fun `STB movies main page lists the backend's movie categories`() {
        viewModel.doInitialAction(MoviesModel.GlobalMoviesModelState.MAIN_PAGE, true)
        viewModel.onAction(MovieAction.RequestCategoriesAction(true))
        val categories = viewModel.linkCategoryListLiveData().await { it.isNotEmpty() }
        assertTrue(categories.map { it.name }.toString(), categories.size > 1)
    }

    @Test
    fun `STB TV shows main page lists the backend's TV-show categories`() {
        tvShowViewModel.doInitialAction(true, TvShowModel.GlobalTvShowModelState.MAIN)
        tvShowViewModel.onAction(TvShowAction.RequestCategoriesAction(true))
        val categories = tvShowViewModel.linkCategoryListLiveData().await { !it.isNullOrEmpty() }!!
        assertTrue(categories.map { it.name }.toString(), categories.size > 1)
    }
}
