package com.tordanor.android.catchup_ui

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.base_core.domain.DictionaryProvider
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.data_db.db.AppDataBase
import com.tordanor.android.data_db.db.catchup.CatchupDbSourceImpl
import com.tordanor.android.data_db.db.tv.TvDbSourceImpl
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.catchup_core.CatchupUseCase
import com.tordanor.android.catchup_core.entity.CatchupAction
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_ui.presentation.mobile.MobileCatchupViewModel
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterImpl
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
import com.tordanor.android.tv_core.TvUseCase
import com.tordanor.android.testing.AppSession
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

/** Catch-up as a user meets it (channels, dates, programmes, play), through MobileCatchupViewModel, CatchupPresenterImpl, the use cases, TVRepositoryImpl and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CatchupJobsTest {
    private lateinit var vm: MobileCatchupViewModel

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
        val tvRepository = TVRepositoryImpl(LiveRepositoryImpl(TvNetDataSource(api), TvDbSourceImpl(db.tvDao, prefs)),
            EpgRepositoryImpl(EpgNetDataSource(api), EpgInternalDataSource(prefs)),
            CatchupRepositoryImpl(CatchupNetDataSource(api), CatchupInternalDataSource(prefs, CatchupDbSourceImpl(db.catchupDao))),
            LibraryRepositoryImpl(LibraryNetDataSource(api)), prefs, CarouselsRepositoryImpl(CarouselsNetDataSource(api), prefs))
        tvRepository.updateTvContent()
        vm = MobileCatchupViewModel(CatchupPresenterImpl(CatchupUseCase(tvRepository), ErrorProcessing(), TvUseCase(tvRepository, fake<DictionaryProvider>())))
    }

    private fun <T> LiveData<T>.await(check: (T) -> Boolean = { true }): T {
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
    fun playsAProgrammeChosenByChannelAndDate() {
        vm.doInitialAction(CatchupModel.GlobalCatchupModelState.LIST, true)
        val catchups = vm.linkCathupsLivedata().await { it.isNotEmpty() }
        assertEquals(listOf(101, 103, 105), catchups.map { it.catchupChannel.id })
        // The channel click opens its programmes, which re-initialise and select the channel.
        val news = catchups.first { it.catchupChannel.id == 101 }
        vm.onAction(CatchupAction.UpdateModelAction(CatchupModel.GlobalCatchupModelState.CONTENT, vm.getCatchupItemByChannelId(101), null, null))
        vm.doInitialAction(null, true)
        vm.onAction(CatchupAction.SelectCatchupAction(news, null, null))
        val dates = vm.linkCatchupDateLiveData().await { it.isNotEmpty() }
        assertTrue(dates.size > 1)
        // The day before today.
        vm.onAction(CatchupAction.SelectCatchupDateAction(dates.sorted()[dates.size - 2]))
        val programme = vm.linkCatchupProgrammesLiveData().await { it.isNotEmpty() }.first()
        // The programme click moves to the player, which asks for the URL of the selected programme.
        vm.onAction(CatchupAction.UpdateModelAction(CatchupModel.GlobalCatchupModelState.PLAYER, vm.model.selectedCatchupItem, programme, vm.model.selectedDateForCurrentCatchup))
        vm.onAction(CatchupAction.SelectProgramAction(programme))
        val expected = BackendStub.current().baseUrl + "media/vod/catchup-101-${programme.id}.m3u8"
        assertEquals(expected, vm.linkCatchUpPlayerUrlLiveData().await { it.playbackUrl == expected }.playbackUrl)
    }
}
