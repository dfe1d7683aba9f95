package com.tordanor.android.library_ui

import android.app.Application
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ObjectAdapter
import androidx.lifecycle.LiveData
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.ComponentDiscoveryService
import com.tordanor.android.base_core.domain.Event
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.OnUiEventRefreshListener
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_core.LibraryUseCase
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryViewModel
import com.tordanor.android.library_ui.presentation.stb.StbLibraryViewModel
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryArrayPagingAdapter
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl
import com.tordanor.android.repository.library.LibraryRepositoryImpl
import com.tordanor.android.repository.library.data_source.LibraryNetDataSource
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

/** Library jobs through the phone and TV view models, LibraryPresenterImpl, LibraryUseCase, the repository and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryJobsTest {
    private lateinit var presenter: LibraryPresenterImpl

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
        val systemProvider = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SystemProvider::class.java)) { _, m, _ ->
            when (m.returnType) { java.lang.Boolean.TYPE -> m.name == "isApiVersionV3"; Integer.TYPE -> 0; String::class.java -> ""; else -> null }
        } as SystemProvider
        val api = ApiGetImpl(object : AppCertificateProvider {
            override fun getCertificate() = "".byteInputStream()
        }, BackendStub.start(), AnnouncementsProcessing(), systemProvider)
        api.login(null, null, null, "demo", "demo1234", null, "test", null, null, "android", null)
        val useCase = LibraryUseCase(LibraryRepositoryImpl(LibraryNetDataSource(api)))
        // What a user did in the EPG first: record three programmes that have ended (at yesterday's
        // midnight each channel starts its schedule) and one that starts tomorrow.
        val day = 24 * 3600_000L
        val yesterday = System.currentTimeMillis() / day * day - day
        listOf(101 to yesterday, 103 to yesterday, 106 to yesterday, 104 to yesterday + 2 * day).forEach { (channel, start) ->
            useCase.sendCommandToAddRecordItem(start, start + 1800_000, channel)
        }
        presenter = LibraryPresenterImpl(useCase, ErrorProcessing())
    }

    /** Runs the main looper until the live data holds a value that passes the check. */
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

    private fun MobileLibraryViewModel.shown(check: (List<String>) -> Boolean) =
        linkRecordsLiveData()!!.await { list -> check(list.map { it.name }) }.toList()

    private fun mobileList() = MobileLibraryViewModel(presenter).apply {
        setGlobalViewStateForLibrary(LibraryModel.GlobalLibraryModelState.LIST(LibraryModel.ListModState.NORMAL))
        initMainData()
        initPagination()
    }

    private fun stbList() = StbLibraryViewModel(presenter).apply {
        initMainData()
        initPagination()
    }

    @Test
    fun tvListAdapterInsertsBothRowsOfEveryNewRecord() {
        val adapter = StbLibraryArrayPagingAdapter(null, record(0), {})
        val inserted = mutableListOf<Pair<Int, Int>>()
        adapter.registerObserver(object : ObjectAdapter.DataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart to itemCount }
        })
        val diff = object : DiffCallback<LibraryRecord>() {
            override fun areItemsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord) = oldItem == newItem
        }
        adapter.setItems(listOf(record(1), record(2)), diff)
        adapter.setItems(listOf(record(2), record(3)), diff)
        // Each record is a row and its wrapper; the duplicate record 2 adds nothing.
        assertEquals(listOf(0 to 4, 4 to 2), inserted)
        assertEquals(6, adapter.size())
    }

    private fun record(id: Int) = LibraryRecord(0L, null, "r$id", 0L, 0L, null, id, LibraryRecordStatus.READY)
}
