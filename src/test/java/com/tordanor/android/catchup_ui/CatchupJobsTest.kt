package com.tordanor.android.catchup_ui

import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.descendants
import androidx.fragment.app.Fragment
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.StartLauncher
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.catchup_ui.presentation.mobile.channels.MobileCatchupChannelsAdapter
import com.tordanor.android.catchup_ui.presentation.mobile.channels.MobileCatchupFragment
import com.tordanor.android.catchup_ui.presentation.mobile.play.MobileCatchupPlayFragment
import com.tordanor.android.catchup_ui.presentation.mobile.programmes.MobileCatchupDateAdapter
import com.tordanor.android.catchup_ui.presentation.mobile.programmes.MobileCatchupProgrammAdapter
import com.tordanor.android.catchup_ui.presentation.mobile.programmes.MobileCatchupProgrammesFragment
import com.tordanor.android.catchup_ui.presentation.stb.StbCatchupFragment
import com.tordanor.android.catchup_ui.presentation.stb.player.StbCatchupPlayerFragment
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.getServerUrl
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.repository.library.LibraryRepositoryImpl
import com.tordanor.android.repository.library.data_source.LibraryNetDataSource
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSession.await
import com.tordanor.android.testing.AppSession.tap
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import com.tordanor.stubs.backend.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Catch-up as a signed-in user meets it (channels, dates, programmes, play) through the real app: the phone's and the box's catch-up screens, graph and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CatchupJobsTest : AppSessionTest() {
    private lateinit var phone: MobileSingleActivity

    private inline fun <reified F : Fragment> screen(): F = AppSession.screen(phone, R.id.nav_host_fragment_mobile)

    private fun Fragment.list(id: Int) = requireView().findViewById<RecyclerView>(id)

    @Test
    fun playsAProgrammeChosenByChannelAndDate() {
        AppSession.logIn()
        AppSession.providers()
        phone = Robolectric.buildActivity(MobileSingleActivity::class.java).setup().get()
        AppSession.idle()
        phone.moveTo(NavigationItems.CATCH_UP, false)
        val channels = screen<MobileCatchupFragment>().list(R.id.mobile_catchup_channel_recycle)
        val catchups = channels.adapter as MobileCatchupChannelsAdapter
        fun ids() = (0 until catchups.itemCount).map { catchups.getItemByAdapterPosition(it)!!.catchupChannel.id }
        await("catch-up channels") { ids().isNotEmpty() }
        assertEquals(listOf(101, 103, 105), ids())
        // The channel tap opens its programmes by date.
        channels.tap(ids().indexOf(101))
        val content = screen<MobileCatchupProgrammesFragment>()
        val dates = content.list(R.id.mobile_catchup_programmes_fragment_date_recycle)
        await("dates") { (dates.adapter?.itemCount ?: 0) > 1 }
        val list = content.list(R.id.mobile_catchup_programmes_fragment_programme_recycle)
        val programmes = list.adapter as MobileCatchupProgrammAdapter
        fun first() = if (programmes.itemCount > 0) programmes.getItemByAdapterPosition(0) else null
        val before = first()
        // The day before today (the strip is sorted).
        dates.tap((dates.adapter as MobileCatchupDateAdapter).itemCount - 2)
        await("the day's programmes") { first().let { it != null && it != before } }
        val programme = first()!!
        // The programme tap (on its name and time) opens the player, which asks for the URL of the programme.
        list.tap(0, R.id.mobile_catchup_programme_info_container)
        val player = screen<MobileCatchupPlayFragment>()
        val expected = BackendStub.current().baseUrl + "media/vod/catchup-101-${programme.id}.m3u8"
        await("the programme's stream") { player.viewModel.linkCatchUpPlayerUrlLiveData().value?.playbackUrl == expected }
    }

    private lateinit var box: StbSingleActivity

    /** Keys of the box's remote, through its window: a key no view takes moves the focus. */
    private fun press(vararg keys: Int) = AppSession.press(box, *keys)

    private fun focused() = box.window.currentFocus

    private fun StbCatchupFragment.grid(container: Int) =
        requireView().findViewById<ViewGroup>(container).descendants.filterIsInstance<VerticalGridView>().first()

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
    fun boxPlaysAndRecordsAProgrammeChosenWithTheRemote() {
        box = AppSession.boxWithProfile()
        // The menu: past Live TV, Movies and TV shows to Catch-up, which stays the highlighted item once chosen.
        await("the menu") { focused()?.id == R.id.stb_navigation_home_view }
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        val catchup = AppSession.screen<StbCatchupFragment>(box, R.id.nav_host_fragmentSTB)
        assertTrue(focused()!!.run { id == R.id.stb_navigation_catchup_view && isSelected })
        // Down to the channels, OK on Tordanor News, right to its dates, down to the day before today, OK.
        await("channels") { catchup.grid(R.id.stb_catchup_channel_grid_container).childCount > 0 }
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        await("dates") { catchup.grid(R.id.stb_catchup_date_grid_container).childCount > 1 }
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        val programmes = catchup.grid(R.id.stb_catchup_programmes_grid_container)
        await("the day's programmes") { programmes.isShown && programmes.childCount > 0 }
        // Right to the first programme, right to its Record tile: OK records it at the stand-in.
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        val title = focused()!!.findViewById<TextView>(R.id.stb_catchup_programme_name).text.toString()
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        val library = LibraryRepositoryImpl(LibraryNetDataSource(ApiGetImpl(AppSession.app, getServerUrl(), AppSession.app.announcementsProcessing, AppSession.app.systemProvider)))
        await("a library record of $title") {
            runBlocking { library.getLibraryRecords(LibraryRequestModel(0, 20)) }.data?.content.orEmpty().any { it.name == title }
        }
        // Back left to the programme: OK plays it.
        press(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER)
        val player = AppSession.screen<StbCatchupPlayerFragment>(box, R.id.nav_host_fragmentSTB)
        val programme = player.viewModel.model.selectedProgramme!!
        assertEquals(title, programme.name)
        val expected = BackendStub.current().baseUrl + "media/vod/catchup-101-${programme.id}.m3u8"
        await("the programme's stream") { player.viewModel.linkCatchUpPlayerUrlLiveData().value?.playbackUrl == expected }
    }
}
