package com.tordanor.android.library_ui

import android.content.DialogInterface
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.view.descendants
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ObjectAdapter
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.getServerUrl
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryFragment
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryPlayerFragment
import com.tordanor.android.library_ui.presentation.mobile.list.MobileRecordsAdapter
import com.tordanor.android.library_ui.presentation.stb.StbLibraryFragment
import com.tordanor.android.library_ui.presentation.stb.player.StbLibraryPlayerFragment
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import com.tordanor.android.StartLauncher
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.VerticalGridView
import org.robolectric.annotation.Config
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryArrayPagingAdapter
import com.tordanor.android.repository.library.LibraryRepositoryImpl
import com.tordanor.android.repository.library.data_source.LibraryNetDataSource
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSession.await
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.stubs.backend.BackendStub
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Library jobs of a signed-in user through the real app: its activities, fragments, graph and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LibraryJobsTest : AppSessionTest() {
    /**
     * Reads and writes the backend directly, bypassing the screens; assigned in setUp before each
     * test.
     */
    private lateinit var library: LibraryRepositoryImpl

    @Before
    fun setUp() = runBlocking {
        val app = AppSession.logIn()
        library = LibraryRepositoryImpl(LibraryNetDataSource(ApiGetImpl(app, getServerUrl(), app.announcementsProcessing, app.systemProvider)))
        // Deletes the first 100 records, so records left by an earlier test do not change the
        // expected count of four.
        library.sendCommandToDeleteRecordsPool(library.getLibraryRecords(LibraryRequestModel(0, 100)).data!!.content!!)
        // What the user did in the EPG first: record three programmes that have ended (each channel's
        // schedule starts at yesterday's midnight) and one that starts tomorrow.
        val day = 24 * 3600_000L
        // Integer division floors the current time to UTC midnight, and one day less gives
        // yesterday's; for example, now = 216_000_000 ms gives 2 days, so yesterday = 86_400_000.
        val yesterday = System.currentTimeMillis() / day * day - day
        // Each pair is a channel id and a start time. Every recording lasts 1_800_000 ms (30
        // minutes), and the one on channel 104 starts two days after yesterday's midnight, that
        // is, tomorrow.
        listOf(101 to yesterday, 103 to yesterday, 106 to yesterday, 104 to yesterday + 2 * day).forEach { (channel, start) ->
            library.startProgrammRecording(channel, start, start + 1800_000)
        }
    }

    /**
     * Assigned in phoneLibrary; phoneScreen reads it.
     */
    private lateinit var phone: MobileSingleActivity

    private inline fun <reified F : Fragment> phoneScreen(): F = AppSession.screen(phone, R.id.nav_host_fragment_mobile)

    /**
     * Builds the phone activity, navigates to the library and returns once the list holds all four
     * recorded programmes.
     */
    private fun phoneLibrary(): MobileLibraryFragment {
        AppSession.providers()
        phone = Robolectric.buildActivity(MobileSingleActivity::class.java).setup().get()
        AppSession.idle()
        phone.moveTo(NavigationItems.LIBRARY, false)
        return phoneScreen<MobileLibraryFragment>().also { screen -> await("records") { screen.shown().size == 4 } }
    }

    /**
     * The list of record rows that shown(), clickRow and the tests read.
     */
    private val MobileLibraryFragment.records get() = requireView().findViewById<RecyclerView>(R.id.mobile_library_records_recycle)

    /** The records the phone list holds, in its order. */
    private fun MobileLibraryFragment.shown() = (records.adapter as MobileRecordsAdapter).currentList.orEmpty().map { it.name }

    /** A tap as a user makes it: once the screen's animations have ended. */
    private fun MobileLibraryFragment.click(id: Int) {
        // Advances the main looper's clock by a second, so pending animations and delayed posts
        // finish before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        requireView().findViewById<View>(id).performClick()
        AppSession.idle()
    }

    private fun MobileLibraryFragment.clickRow(position: Int, id: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The row must be laid out: findViewHolderForAdapterPosition returns null for an unbound
        // position, and the !! then fails the test.
        records.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
        AppSession.idle()
    }

    @Test
    fun phoneListsRecordingsWithFilterSortAndSearch() {
        val screen = phoneLibrary()
        // The four records in the default order the list receives them.
        assertEquals(listOf("Morning News", "Football Tonight", "Funny Animals", "Basketball"), screen.shown())
        // Under the test's frame clock a row's change animation (the rows redraw for normal state) can
        // end while the list is mid-layout for the new filter's records; the rows here appear at once.
        screen.records.itemAnimator = null
        // The status filter opens first; picking scheduled then leaves only the recording that
        // starts tomorrow.
        screen.click(R.id.library_status_filter)
        screen.click(R.id.mobile_library_status_items_scheduled)
        await("scheduled only") { screen.shown() == listOf("Basketball") }
        // The chip of the chosen filter clears it; then the name sort.
        screen.click(R.id.mobile_library_selected_item)
        screen.click(R.id.library_name_filter)
        screen.click(R.id.mobile_library_name_items_desc)
        await("by name, descending") { screen.shown() == listOf("Morning News", "Funny Animals", "Football Tonight", "Basketball") }
        val search = screen.requireView().findViewById<TextView>(R.id.custom_search_view_edit_field)
        search.text = "ball"
        // The search is submitted through the IME search action, as the keyboard's search key
        // sends it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Both names containing "ball" remain, still in the descending name order set before.
        await("search") { screen.shown() == listOf("Football Tonight", "Basketball") }
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // room below the player for its list of recordings
    fun phonePlaysARecording() {
        val screen = phoneLibrary()
        // Row 1 is Football Tonight in the default order; its info view opens the player.
        screen.clickRow(1, R.id.mobile_library_item_record_info)
        val player = phoneScreen<MobileLibraryPlayerFragment>()
        // The !! requires the player to have a selected record once it is on screen.
        val record = player.viewModel.model.lastSelectedRecord!!
        assertEquals("Football Tonight", record.name)
        // The player's list of recordings shows the ready ones.
        val rows = player.requireView().findViewById<RecyclerView>(R.id.mobile_library_player_records_recycle)
        // Reads the bound child views, so the names are the ones actually drawn; Basketball has
        // not ended and is not among them.
        await("record rows") {
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.mobile_library_player_item_programme_name).text.toString() } ==
                listOf("Morning News", "Football Tonight", "Funny Animals")
        }
        await("record url") { player.viewModel.linkLibraryUrlLiveData().value?.playbackUrl == BackendStub.current().baseUrl + "media/vod/record-${record.id}.m3u8" }
    }

    @Test
    fun phoneDeletesOneAndSeveralRecordings() {
        val screen = phoneLibrary()
        fun removeChecked() {
            screen.click(R.id.mobile_library_remove_button)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Edit mode shows the row checkboxes that clickRow targets.
        screen.click(R.id.mobile_library_edit_button)
        // Row 0 is Morning News, the first in the default order.
        screen.clickRow(0, R.id.mobile_library_item_remove_checkbox_layout)
        removeChecked()
        await("one deleted") { screen.shown() == listOf("Football Tonight", "Funny Animals", "Basketball") }
        screen.click(R.id.mobile_library_edit_button)
        // The select-all checkbox marks the three records that remain.
        screen.click(R.id.mobile_library_all_checkbox)
        removeChecked()
        await("all deleted") { screen.requireView().findViewById<View>(R.id.mobile_no_library_items).isShown }
        // Also checks the backend, so an empty screen alone cannot pass the test.
        assertEquals(0, runBlocking { library.getLibraryRecords(LibraryRequestModel(0, 100)).data!!.totalElements })
    }

    /**
     * Assigned in tvLibrary; the TV tests look up views and fragments through it.
     */
    private lateinit var tv: StbSingleActivity

    private fun tvLibrary(): StbLibraryFragment {
        AppSession.providers()
        tv = Robolectric.buildActivity(StbSingleActivity::class.java).setup().get()
        AppSession.idle()
        tv.moveTo(NavigationItems.LIBRARY, false)
        var screen: StbLibraryFragment? = null
        await("library screen") {
            // The library fragment sits in the child manager of the nav host; polling continues
            // until one instance is resumed, since one that is not yet resumed can be present.
            screen = tv.supportFragmentManager.findFragmentById(R.id.nav_host_fragmentSTB)!!.childFragmentManager.fragments.firstOrNull { it is StbLibraryFragment && it.isResumed } as? StbLibraryFragment
            screen != null
        }
        // After await returns, screen holds the resumed fragment; the next wait is for its four
        // records.
        return screen!!.also { await("records") { it.shown().size == 4 } }
    }

    /**
     * single() throws if the fragment holds no grid or more than one.
     */
    private val StbLibraryFragment.grid get() = childFragmentManager.fragments.filterIsInstance<VerticalGridSupportFragment>().single()

    /** The records the TV grid holds (each is followed by its delete tile). */
    private fun StbLibraryFragment.shown() = grid.adapter.let { a -> (0 until a.size()).map { a.get(it) }.filterIsInstance<LibraryRecord>().map { it.name } }

    /** Focus on the grid tile at [position], then OK. */
    private fun StbLibraryFragment.press(position: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Walks the view tree depth first and returns the first VerticalGridView it meets, or
        // null.
        fun View.gridView(): VerticalGridView? = this as? VerticalGridView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).gridView() } }
        val tile = grid.requireView().gridView()!!.findViewHolderForAdapterPosition(position)!!.itemView
        // Focus comes first, as with a remote, so the click acts on the focused tile.
        tile.requestFocus()
        AppSession.idle()
        tile.performClick()
        AppSession.idle()
    }

    /** OK on a filter's caption opens its values; OK on the value at [position]. */
    private fun StbLibraryFragment.pick(caption: Int, list: Int, position: Int) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        requireView().findViewById<View>(caption).performClick()
        // A second of looper time lets the value list open and lay out, so its row can be found.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        requireView().findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        AppSession.idle()
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
    fun tvListsRecordingsWithSortAndFilter() {
        val screen = tvLibrary()
        assertEquals(listOf("Morning News", "Football Tonight", "Funny Animals", "Basketball"), screen.shown())
        // The enum ordinal serves as the row position, so the value list must show its values in
        // enum order.
        screen.pick(R.id.stb_library_current_name_filter, R.id.stb_library_name_filter_recycle, NameSortParamValue.DESCENDING.ordinal)
        await("by name, descending") { screen.shown() == listOf("Morning News", "Funny Animals", "Football Tonight", "Basketball") }
        // On the box a status filter narrows the sorted list.
        screen.pick(R.id.stb_library_current_status_filter, R.id.stb_library_status_filter_recycle, StatusFilterParamValue.SCHEDULE.ordinal)
        // The scheduled filter keeps Basketball, the only recording not yet ended.
        await("scheduled only") { screen.shown() == listOf("Basketball") }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
    fun tvSearchesRecordingsWithTheOnScreenKeyboard() {
        val screen = tvLibrary()
        // Lets the screen's delayed work run before the search button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        screen.requireView().findViewById<View>(R.id.stb_lib_top_menu_search_btn).performClick()
        AppSession.idle()
        // Every key of the on-screen keyboard is a TextView under its container.
        val keys = tv.findViewById<ViewGroup>(R.id.atb_keyboard_container).descendants.filterIsInstance<TextView>()
        "ball".forEach { letter -> keys.first { it.text.toString().equals(letter.toString(), true) }.performClick() }
        tv.findViewById<View>(R.id.atb_keyboard_submit_btn).performClick()
        await("search") { screen.shown() == listOf("Football Tonight", "Basketball") }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
    fun tvPlaysARecordingAndTheLibraryListsThemAgainAfter() {
        val screen = tvLibrary()
        // Each record is followed by its delete tile, so record k sits at position 2k; position 2
        // is Football Tonight.
        screen.press(2)
        var player: StbLibraryPlayerFragment? = null
        await("player") {
            player = tv.supportFragmentManager.findFragmentById(R.id.nav_host_fragmentSTB)!!.childFragmentManager.fragments.firstOrNull { it is StbLibraryPlayerFragment && it.isResumed } as? StbLibraryPlayerFragment
            player != null
        }
        val record = player!!.viewModel.model.lastSelectedRecord!!
        assertEquals("Football Tonight", record.name)
        await("record url") { player!!.viewModel.linkLibraryUrlLiveData().value?.playbackUrl == BackendStub.current().baseUrl + "media/vod/record-${record.id}.m3u8" }

        // Once the player has settled, BACK on the remote brings up the menu; its Library lists the recordings again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // A remote key press is a down event followed by an up event.
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { tv.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        await("menu") { tv.findViewById<View>(R.id.stb_navigation_ndvr_view)?.isShown == true }
        tv.findViewById<View>(R.id.stb_navigation_ndvr_view).performClick()
        val back = AppSession.screen<StbLibraryFragment>(tv, R.id.nav_host_fragmentSTB)
        // The returning screen's new grid takes the place of the one its child manager restored: one grid, shown.
        await("records shown again") { back.requireView().findViewById<View>(R.id.stb_library_grid_container).isShown && back.shown().size == 4 }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
    fun tvDeletesARecording() {
        val screen = tvLibrary()
        // Position 1 is the delete tile of the first record, Morning News, and OK on it opens the
        // confirmation dialog.
        screen.press(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.stb_custom_dialog_positive_btn).performClick()
        await("deleted") { screen.shown() == listOf("Football Tonight", "Funny Animals", "Basketball") }
        // Three of the four recorded programmes remain at the backend.
        await("deleted at the backend") { runBlocking { library.getLibraryRecords(LibraryRequestModel(0, 100)).data!!.totalElements } == 3 }
    }

    @Test
    fun tvListAdapterInsertsBothRowsOfEveryNewRecord() {
        // Built directly, with no activity, so only its list behaviour is checked.
        val adapter = StbLibraryArrayPagingAdapter(null, record(0), {})
        val inserted = mutableListOf<Pair<Int, Int>>()
        // Collects every inserted range the adapter reports, as a start position and a count.
        adapter.registerObserver(object : ObjectAdapter.DataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart to itemCount }
        })
        val diff = object : DiffCallback<LibraryRecord>() {
            override fun areItemsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord) = oldItem == newItem
        }
        // The first list inserts records 1 and 2 as four items at position 0.
        adapter.setItems(listOf(record(1), record(2)), diff)
        // Record 2 is already present; record 3 adds two items at position 4, and record 1 stays,
        // so the size becomes 3 × 2 = 6.
        adapter.setItems(listOf(record(2), record(3)), diff)
        // Each record is a row and its wrapper; the duplicate record 2 adds nothing.
        assertEquals(listOf(0 to 4, 4 to 2), inserted)
        assertEquals(6, adapter.size())
    }

    /**
     * Records that differ only in id and name; the diff matches items by id.
     */
    private fun record(id: Int) = LibraryRecord(0L, null, "r$id", 0L, 0L, null, id, LibraryRecordStatus.READY)
}
