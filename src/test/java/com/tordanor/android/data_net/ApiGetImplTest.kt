package com.tordanor.android.data_net

import android.app.Application
import android.content.pm.ServiceInfo
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.ComponentDiscoveryService
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.TvShowSort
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

/** The app's own ApiGetImpl against the backend stand-in: login, then channels, EPG, movies and TV shows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiGetImplTest {
    // ApiGetImpl reads only isApiVersionV3 (true: the v3 calls) and the User-Agent strings of its provider.
    private val systemProvider = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SystemProvider::class.java)) { _, method, _ ->
        when (method.returnType) {
            java.lang.Boolean.TYPE -> method.name == "isApiVersionV3"
            Integer.TYPE -> 0
            String::class.java -> ""
            else -> null
        }
    } as SystemProvider
    private val api = ApiGetImpl(object : AppCertificateProvider {
        override fun getCertificate() = "".byteInputStream()
    }, BackendStub.start(), AnnouncementsProcessing(), systemProvider)
    private val firstPage = TvShowRequestModel(20, 0, "", TvShowSort("sortOrder", "asc"))

    @Before
    fun initFirebase() {
        // ApiGetImpl logs to Crashlytics, which needs the default Firebase app and its registrars.
        val context = ApplicationProvider.getApplicationContext<Application>()
        if (FirebaseApp.getApps(context).isNotEmpty()) return
        shadowOf(context.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = context.packageName
            name = ComponentDiscoveryService::class.java.name
            metaData = Bundle().apply {
                listOf("crashlytics.CrashlyticsRegistrar", "installations.FirebaseInstallationsRegistrar", "sessions.FirebaseSessionsRegistrar",
                    "datatransport.TransportRegistrar", "ktx.FirebaseCommonKtxRegistrar").forEach { putString("com.google.firebase.components:com.google.firebase.$it", "com.google.firebase.components.ComponentRegistrar") }
            }
        })
        FirebaseApp.initializeApp(context, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("test").setApiKey("AIza" + "0".repeat(35)).build())
    }

    @Test
    fun logsInAndReadsChannelsEpgMoviesAndShows() = runBlocking {
        val login = api.login(null, null, null, "demo", "demo1234", null, "test", null, null, "android", null)
        assertEquals(RequestStatus.SUCCESS, login.requestStatus)
        val categories = api.getTvCategoryList(null).data!!
        assertEquals(listOf("News", "Sports", "Entertainment", "Kids"), categories.map { it.name })
        val channels = api.getTvChannelsList(categories).data!!.channels
        assertEquals((1..7).toList(), channels.map { it.channelNumber })
        val epg = api.getEpgProgrammes(channels.map { it.epgId!! }, DateFormatUtils.getCurrentTimeMinus24HInString(),
            DateFormatUtils.getCurrentTimePlus24HInString()).data!!
        val now = System.currentTimeMillis()
        assertTrue(epg.single { it.epgId == "news-1" }.programmeList.any { it.startMillis <= now && now < it.stopMillis })
        assertEquals(7, api.getMoviePage("0", "20", "0", null, false).data!!.content!!.size)
        assertEquals(listOf("Iron Harbor"), api.getMoviePage("0", "20", "11", "harbor", false).data!!.content!!.map { it.name })
        assertEquals(listOf("Harbor Police", "Wild Coasts", "Kitchen Stories"), api.getTvShows(firstPage).data!!.content!!.map { it.name })
        val season = api.getTvShowsSeasons(301, firstPage).data!!.content!!.first()
        assertEquals(listOf("The Pier", "Night Shift", "Low Tide"),
            api.getTvShowEpisodesForSeason(firstPage, 301, season.id).data!!.content!!.map { it.name })
    }
}

