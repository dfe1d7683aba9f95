/*
 * Runs the app's ApiGetImpl against BackendStub, one test per API group. Each test works on a new
 * instance with its own client and logs in first where the call needs a session. The tests then
 * check both the parsed results and, through the stub's mailbox and statistics, what the server
 * received.
 */
package com.tordanor.android.data_net

import android.app.Application
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.domain.account.ChangePasswordDto
import com.tordanor.android.base_core.domain.account.ChangeUsernameDto
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.testing.AppSession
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
import org.robolectric.annotation.Config

/** The app's own ApiGetImpl against the backend stand-in: one round trip per API group. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiGetImplTest {
    // ApiGetImpl reads only isApiVersionV3 (true: the v3 calls) and the User-Agent strings of its provider.
    private val systemProvider = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SystemProvider::class.java)) { _, method, _ ->
        when (method.returnType) {
            // Every boolean but isApiVersionV3 reads false; ints read 0 and strings "".
            java.lang.Boolean.TYPE -> method.name == "isApiVersionV3"
            Integer.TYPE -> 0
            String::class.java -> ""
            else -> null
        }
    } as SystemProvider
    private val api = ApiGetImpl(object : AppCertificateProvider {
        override fun getCertificate() = java.io.File("src/main/res/raw/lets_encrypt_x3_cross_signed.pem").inputStream()
    }, BackendStub.start(), AnnouncementsProcessing(), systemProvider)
    /**
     * One request model is reused for the shows, seasons and episodes calls.
     */
    private val firstPage = TvShowRequestModel(20, 0, "", TvShowSort("sortOrder", "asc"))

    @Before
    fun initFirebase() = AppSession.firebase()

    @Test
    fun logsInAndReadsChannelsEpgMoviesAndShows() = runBlocking {
        val login = api.login(null, null, null, "demo", "demo1234", null, "test", null, null, "android", null)
        assertEquals(RequestStatus.SUCCESS, login.requestStatus)
        // Categories are fetched first because the channels call takes them.
        val categories = api.getTvCategoryList(null).data!!
        assertEquals(listOf("News", "Sports", "Entertainment", "Kids"), categories.map { it.name })
        val channels = api.getTvChannelsList(categories).data!!.channels
        assertEquals((1..7).toList(), channels.map { it.channelNumber })
        // A window from 24 hours before now to 24 hours after should hold a programme airing now
        // on news-1.
        val epg = api.getEpgProgrammes(channels.map { it.epgId!! }, DateFormatUtils.getCurrentTimeMinus24HInString(),
            DateFormatUtils.getCurrentTimePlus24HInString()).data!!
        val now = System.currentTimeMillis()
        assertTrue(epg.single { it.epgId == "news-1" }.programmeList.any { it.startMillis <= now && now < it.stopMillis })
        assertEquals(7, api.getMoviePage("0", "20", "0", null, false).data!!.content!!.size)
        // Filtering by "harbor" leaves one movie out of the seven.
        assertEquals(listOf("Iron Harbor"), api.getMoviePage("0", "20", "11", "harbor", false).data!!.content!!.map { it.name })
        assertEquals(listOf("Harbor Police", "Wild Coasts", "Kitchen Stories"), api.getTvShows(firstPage).data!!.content!!.map { it.name })
        // Episodes are read for the first season of show 301.
        val season = api.getTvShowsSeasons(301, firstPage).data!!.content!!.first()
        assertEquals(listOf("The Pier", "Night Shift", "Low Tide"),
            api.getTvShowEpisodesForSeason(firstPage, 301, season.id).data!!.content!!.map { it.name })
    }

    /**
     * Shared login for the tests that need a session.
     */
    private suspend fun login() = assertEquals(RequestStatus.SUCCESS,
        api.login(null, null, null, "demo", "demo1234", null, "test", null, null, "android", null).requestStatus)

    @Test
    fun catchUpsLiveUrlsAndChannelFavourites() = runBlocking {
        login()
        val catchup = api.getAvailableCathupsForPackage().data!!.first()
        assertEquals(101, catchup.catchupChannel.id)
        // The flattened values put the last listed programme at the end; its id goes into the
        // catch-up URL.
        val programme = api.getProgrammesForCatchup(101, catchup.id).data!!.values.flatten().last()
        assertTrue(programme.endSec <= System.currentTimeMillis())
        assertTrue(api.getProgrammesCatchUpUrl(programme.id, catchup.id, 101).data!!.playbackUrl!!.endsWith("catchup-101-${programme.id}.m3u8"))
        assertTrue(api.getTVUrl(103).data!!.playbackUrl!!.endsWith("media/live/103.m3u8"))
        // The offset 90_500 appears as 90 in the rewind file name.
        assertTrue(api.getRewindTVUrl(103, 90_500).data!!.playUrl!!.endsWith("rewind-103-90.m3u8"))
        assertEquals(RequestStatus.SUCCESS, api.addRemoveFavoritesStateChannels(103, true).requestStatus)
    }

    @Test
    fun libraryRecordIsMadeListedPlayedAndDeleted() = runBlocking {
        login()
        val now = System.currentTimeMillis()
        // The recording window runs from an hour ago to a minute ago.
        val id = api.startProgrammeRecord(101, now - 3_600_000, now - 60_000).data!!.id
        assertEquals(listOf(id), api.getLibraryRecords(LibraryRequestModel(0, 20)).data!!.content!!.map { it.id })
        assertEquals(101, api.getLibraryRecord(id).data!!.channel?.id)
        assertEquals(RequestStatus.SUCCESS, api.deleteLibraryRecord(id).requestStatus)
        // After deletion the library is empty again.
        assertEquals(emptyList<Int>(), api.getLibraryRecords(LibraryRequestModel(0, 20)).data!!.content!!.map { it.id })
    }

    @Test
    fun profilesAreCreatedRenamedActivatedAndDeleted() = runBlocking {
        login()
        val made = api.createProfile("Guest").data!!
        // The profile is renamed to "Visitor" by passing the created profile with a new one of the
        // same id.
        assertEquals(RequestStatus.SUCCESS, api.updateProfile(made, Profile(made.id, "Visitor")).requestStatus)
        assertEquals(RequestStatus.SUCCESS, api.activateProfile(made.id).requestStatus)
        assertEquals(listOf("Demo", "Kids", "Visitor"), api.getProfiles().data!!.map { it.name })
        assertEquals(RequestStatus.SUCCESS, api.deleteProfile(made.id).requestStatus)
        // Deleting removes only the added profile; Demo and Kids stay.
        assertEquals(listOf("Demo", "Kids"), api.getProfiles().data!!.map { it.name })
    }

    @Test
    fun accountTermsAnnouncementsAndMessagingOptions() = runBlocking {
        login()
        assertEquals("Terms of use", api.getToA().data!!.subject)
        assertEquals(RequestStatus.SUCCESS, api.acceptToA().requestStatus)
        assertEquals("Welcome", api.getAnnouncement().data!!.announcements!!.single().subject)
        assertEquals(listOf("fingerprint"), api.getFingerPrintConfig().data!!.subjects)
        assertEquals("sub-stub-key", api.getChatKeySet().data!!.subscriberKey)
        assertEquals(RequestStatus.SUCCESS, api.changeUsername("android", ChangeUsernameDto("demo2")).requestStatus)
        // A wrong current password fails with server code WG0083 and leaves the password
        // unchanged.
        val wrong = api.changePassword("android", ChangePasswordDto("nope", "new-pass", false)).requestStatus as RequestStatus.ERROR
        assertEquals("WG0083", wrong.receivedServerErrorCode)
        assertEquals(RequestStatus.SUCCESS, api.changePassword("android", ChangePasswordDto("demo1234", "new-pass", false)).requestStatus)
        assertEquals(RequestStatus.SUCCESS, api.logout().requestStatus)
        // Logging in as demo2 with the new password shows that both the username and password
        // changes took effect.
        assertEquals(RequestStatus.SUCCESS, api.login(null, null, null, "demo2", "new-pass", null, "test", null, null, "android", null).requestStatus)
    }

    @Test
    fun movieUrlsFavouritesContinueWatchingAndCarousels() = runBlocking {
        login()
        val movie = api.getMoviePage("0", "20", "0", null, false).data!!.content!!.first()
        assertTrue(api.getMovieUrl(movie.id).data!!.playbackUrl!!.endsWith("movie-${movie.id}.m3u8"))
        assertEquals(RequestStatus.SUCCESS, api.addRemoveFavoritesWatchedStateMovie(movie.id, true, null).requestStatus)
        // The true flag lists favourites only: the movie just marked.
        assertEquals(listOf(movie.id), api.getMoviePage("0", "20", "0", null, true).data!!.content!!.map { it.id })
        assertEquals(RequestStatus.SUCCESS, api.addContinueWatchingMovie(movie.id, 120).requestStatus)
        // Saving a position puts the movie in continue watching.
        assertEquals(listOf(movie.id), api.getVodContinueWatching(0, 20, "updatedTime", "desc").data!!.content!!.map { it.id })
        assertEquals(3, api.getBanners().data!!.bannersList.size)
        assertTrue(api.getAllCarouselsFeatured(null).data!!.all { it.content.isNotEmpty() })
    }

    @Test
    fun registrationAndPasswordResetTakeTheMailedCode() = runBlocking {
        // The stub's mailbox maps each address to the code it sent.
        val mailbox = BackendStub.current().mailbox
        assertTrue(api.getFeaturesInformation("android").data!!.isRegistrationEnabled)
        val registration = api.registerSubscriber("android", Subscriber(email = "new@example.com", password = "secret1", username = "newbie")).data!!
        // The registration is verified with the code mailed to the new address.
        assertEquals(RequestStatus.SUCCESS, api.sendVerifyCode("android", registration.id, mailbox["new@example.com"]).requestStatus)
        val reset = api.initiateResetPasswordProcess("android", "demo").data!!
        val wrong = api.confirmResetPasswordCode("android", reset.id, "wrong").requestStatus as RequestStatus.ERROR
        // A wrong reset code fails with WG0070.
        assertEquals("WG0070", wrong.receivedServerErrorCode)
        assertEquals(RequestStatus.SUCCESS, api.confirmResetPasswordCode("android", reset.id, mailbox["demo@example.com"]).requestStatus)
        // The same mailed code confirms and then completes the reset.
        assertEquals(RequestStatus.SUCCESS, api.resetPassword("android", reset.id, "fresh-pass", mailbox["demo@example.com"]).requestStatus)
        assertEquals(RequestStatus.SUCCESS, api.login(null, null, null, "demo", "fresh-pass", null, "test", null, null, "android", null).requestStatus)
        // The verified new account can log in.
        assertEquals(RequestStatus.SUCCESS, api.login(null, null, null, "newbie", "secret1", null, "test", null, null, "android", null).requestStatus)
        assertEquals(RequestStatus.SUCCESS, api.sendStatistic(listOf(Stat().apply { mediaId = 103 }), "req-1").requestStatus)
        // The stub holds one statistics request: an array with one object carrying mediaId 103.
        assertEquals(103, BackendStub.current().statistics.single().asJsonArray.single().asJsonObject.get("mediaId").asInt)
    }
}
