/*
 * Runs EPG tasks through the phone activity in the session that AppSession logs in, tapping views
 * and polling with await until the UI shows the backend's data. openCategory launches
 * MobileSingleActivity, moves to the EPG destination and taps a category once it is listed;
 * openChannel then taps a channel row and waits for its programme list. The tests check the listed
 * channels and programmes, record a future programme and confirm it through a separate
 * LibraryRepositoryImpl, and start live playback from a programme's dialog.
 */
package com.tordanor.android.epg_ui

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgFragment
import com.tordanor.android.epg_ui.presentation.mobile.category.MobileEpgCategoryAdapter
import com.tordanor.android.epg_ui.presentation.mobile.channels.MobileEpgChannelsAdapter
import com.tordanor.android.epg_ui.presentation.mobile.programmes.MobileEpgProgrammAdapter
import com.tordanor.android.getServerUrl
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.repository.library.LibraryRepositoryImpl
import com.tordanor.android.repository.library.data_source.LibraryNetDataSource
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSession.await
import com.tordanor.android.testing.AppSession.tap
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvPlayerFragment
import com.tordanor.android.ui_mobile.MobileSingleActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** EPG jobs of a signed-in user through the real app: the phone's EPG screen, its graph and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class EpgJobsTest : AppSessionTest() {
    @Before
    fun setUp() {
        // Each test starts signed in; the activity itself is built later, in openCategory.
        AppSession.logIn()
    }

    /**
     * Assigned in openCategory, so screen() and the helpers below may only run after it; an
     * earlier read throws UninitializedPropertyAccessException.
     */
    private lateinit var phone: MobileSingleActivity

    private inline fun <reified F : Fragment> screen(): F = AppSession.screen(phone, R.id.nav_host_fragment_mobile)

    private fun Fragment.list(id: Int) = requireView().findViewById<RecyclerView>(id)

    /**
     * Reads every row through the adapter's getItemByAdapterPosition rather than through bound
     * views, so rows off screen are counted too.
     */
    private fun RecyclerView.epgItems(): List<EpgItem> = (adapter as MobileEpgChannelsAdapter).let { a -> (0 until a.itemCount).map(a::getItemByAdapterPosition) }

    /** The phone's EPG screen; a tap on a category shows its channels with their programmes. */
    private fun openCategory(name: String): MobileEpgFragment {
        AppSession.providers()
        phone = Robolectric.buildActivity(MobileSingleActivity::class.java).setup().get()
        AppSession.idle()
        phone.moveTo(NavigationItems.EPG, false)
        val epg = screen<MobileEpgFragment>()
        val categories = epg.list(R.id.mobile_epg_main_categories)
        val names = { (categories.adapter as MobileEpgCategoryAdapter).let { a -> (0 until a.itemCount).map { a.getItemByPosition(it).name } } }
        // Both lists must be filled: the tap below needs the category's index, and listed channels
        // show that the first load has finished.
        await("categories and channels") { name in names() && epg.list(R.id.mobile_epg_channel_recycle).epgItems().isNotEmpty() }
        // The index is looked up again at tap time; for example, if "News" is the second name, row
        // 1 is tapped.
        categories.tap(names().indexOf(name))
        // Every channel of the category must carry programmes, so a single channel without EPG
        // keeps this waiting until await gives up.
        await("the $name channels with their programmes") { epg.list(R.id.mobile_epg_channel_recycle).epgItems().run { isNotEmpty() && all { !it.epgProgrammeList.isNullOrEmpty() } } }
        return epg
    }

    /** A tap on the channel opens its programmes of the day. */
    private fun MobileEpgFragment.openChannel(name: String): MobileEpgProgrammAdapter {
        val channels = list(R.id.mobile_epg_channel_recycle)
        channels.tap(channels.epgItems().indexOfFirst { it.tvChannel.name == name })
        // After the tap, the programmes list lives in the same fragment's view, so it is found
        // through the fragment.
        val programmes = list(R.id.mobile_epg_programmes_fragment_programme_recycle).adapter as MobileEpgProgrammAdapter
        await("the programmes of $name") { programmes.itemCount > 0 }
        return programmes
    }

    @Test
    fun showsTheChannelsOfACategoryWithTheirProgrammesByDay() {
        val news = openCategory("News").list(R.id.mobile_epg_channel_recycle).epgItems()
        // The channel names are compared in the order the list holds them.
        assertEquals(listOf("Tordanor News", "City 24"), news.map { it.tvChannel.name })
        val programmes = news.first().epgProgrammeList!!
        assertTrue(programmes.map { it.title }.containsAll(listOf("Morning News", "Weather", "World Report")))
        assertTrue(programmes.first().description!!.endsWith("on Tordanor News"))
        // The programme list spans several days, which the date strip offers.
        assertTrue(programmes.map { it.startMillis / 86_400_000 }.distinct().size > 1)
    }

    @Test
    fun recordsAProgrammeIntoTheLibrary() {
        val epg = openCategory("News")
        epg.openChannel("Tordanor News")
        // The last day of the date strip: its programmes lie ahead.
        val dates = epg.list(R.id.mobile_epg_programmes_fragment_date_recycle)
        // More than one date is required, so that tapping itemCount - 1 selects a day other than
        // the first.
        await("the date strip") { (dates.adapter?.itemCount ?: 0) > 1 }
        dates.tap(dates.adapter!!.itemCount - 1)
        val list = epg.list(R.id.mobile_epg_programmes_fragment_programme_recycle)
        val programmes = list.adapter as MobileEpgProgrammAdapter
        // Finds the first row that is a BaseEpgProgramme, starts after now and is not yet
        // recorded; first throws NoSuchElementException when no row qualifies, and that fails the
        // test.
        val later = (0 until programmes.itemCount).first {
            (programmes.getItemByPosition(it) as? BaseEpgProgramme)?.run { startMillis > System.currentTimeMillis() && recordStatus == InternalRecordStatus.ABSENT } == true
        }
        val title = programmes.getItemByPosition(later).title
        // The tap goes to the view mobile_epg_programme_npvr inside that row, not to the row
        // itself.
        list.tap(later, R.id.mobile_epg_programme_npvr)
        // A second repository on the app's own ApiGetImpl reads the library straight from the
        // backend, apart from any screen.
        val library = LibraryRepositoryImpl(LibraryNetDataSource(ApiGetImpl(AppSession.app, getServerUrl(), AppSession.app.announcementsProcessing, AppSession.app.systemProvider)))
        await("a library record of $title") {
            // Only the first page of 20 records is searched, so the new record must fall within
            // it.
            runBlocking { library.getLibraryRecords(LibraryRequestModel(0, 20)) }.data?.content.orEmpty().any { it.name == title }
        }
    }

    @Test
    fun playsTheChosenChannelLive() {
        openCategory("Sports").openChannel("Arena")
        // A programme's info dialog offers the channel live.
        screen<MobileEpgFragment>().list(R.id.mobile_epg_programmes_fragment_programme_recycle).tap(0)
        await("the programme dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<TextView>(R.id.mobile_programme_info_play_button).performClick()
        val player = screen<MobileTvPlayerFragment>()
        await("Arena live") { player.viewModel.linkTVUrlLiveData().value?.playbackUrl == getServerUrl() + "media/live/104.m3u8" }
        assertEquals(104, player.viewModel.model.selectedChannelItem!!.channel.id)
    }
}
