package com.tordanor.android.tv_ui

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.StartLauncher
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.getServerUrl
import com.tordanor.android.testing.AppSession
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.entity.TvPlayerAction
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvListFragment
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvMainFragment
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvPlayerFragment
import com.tordanor.android.tv_ui.presentation.mobile.list.MobileTvListChannelAdapter
import com.tordanor.android.tv_ui.presentation.mobile.rows.MobileTvRowsAdapter
import com.tordanor.android.tv_ui.presentation.stb.StbTvMainFragment
import com.tordanor.android.tv_ui.presentation.stb.tv_list.StbTvListFragment
import com.tordanor.android.tv_ui.presentation.stb.tv_player.StbTvPlayerFragment
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Live TV jobs of a signed-in user through the real app: its activities, fragments, graph and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveTvJobsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            AppSession.backend()
        }
    }

    private val opened = mutableListOf<org.robolectric.android.controller.ActivityController<*>>()

    /** Closes the screens while this test's player threads still run: a player released later waits for them forever. */
    @org.junit.After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    @Before
    fun setUp() {
        AppSession.logIn()
    }

    private lateinit var phone: MobileSingleActivity

    private inline fun <reified F : Fragment> phoneScreen(): F {
        var screen: F? = null
        AppSession.await(F::class.java.simpleName) {
            screen = phone.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile)!!.childFragmentManager.fragments.firstOrNull { it is F && it.isResumed } as? F
            screen != null
        }
        return screen!!
    }

    /** The phone's live TV screen with its category rows. */
    private fun phoneTv(): MobileTvMainFragment {
        AppSession.providers()
        phone = Robolectric.buildActivity(MobileSingleActivity::class.java).also { opened += it }.setup().get()
        AppSession.idle()
        phone.moveTo(NavigationItems.TV_MAIN_SCREEN, false)
        return phoneScreen<MobileTvMainFragment>().also { screen ->
            AppSession.await("categories") { screen.rowsAdapter()?.items().orEmpty().mapNotNull { it.category?.name }.containsAll(listOf("News", "Sports", "Entertainment", "Kids")) }
        }
    }

    private val MobileTvMainFragment.rows get() = requireView().findViewById<RecyclerView>(R.id.mobile_tv_main_fragment_recycler)
    private fun MobileTvMainFragment.rowsAdapter() = rows.adapter as? MobileTvRowsAdapter
    private fun RecyclerView.channels() = (adapter as? MobileTvListChannelAdapter)?.items.orEmpty().map { it.channel.name }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun phoneSearchFindsChannelsByName() {
        val main = phoneTv()
        val field = main.requireView().findViewById<TextView>(R.id.custom_search_view_edit_field)
        field.text = "city"
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppSession.await("search result") { main.rows.channels() == listOf("City 24") }
    }

    private lateinit var box: StbSingleActivity

    private inline fun <reified F : Fragment> boxScreen(): F {
        var screen: F? = null
        AppSession.await(F::class.java.simpleName) {
            screen = box.supportFragmentManager.findFragmentById(R.id.nav_host_fragmentSTB)!!.childFragmentManager.fragments.firstOrNull { it is F && it.isResumed } as? F
            screen != null
        }
        return screen!!
    }

    /** The TV box's favourite channels, OK on the first: the player of channel 1. */
    private fun boxPlayer(): StbTvPlayerFragment {
        AppSession.providers()
        box = Robolectric.buildActivity(StbSingleActivity::class.java).also { opened += it }.setup().get()
        // The user waits on the home screen while the box loads its channel base.
        repeat(20) { AppSession.idle(); Thread.sleep(100) }
        box.moveTo(NavigationItems.TV_MAIN_SCREEN, false)
        val categories = boxScreen<StbTvMainFragment>().requireView().findViewById<RecyclerView>(R.id.stb_tv_main_fragment_categories)
        AppSession.await("categories") { categories.childCount > 0 }
        settle()
        categories.getChildAt(0).performClick()
        val list = boxScreen<StbTvListFragment>()
        AppSession.await("channel cards") { list.requireView().findViewById<View>(R.id.tv_page_channel_1)?.getTag(R.string.tv_channel_item_tag_key) != null }
        settle()
        list.requireView().findViewById<View>(R.id.tv_page_channel_1).performClick()
        return boxScreen<StbTvPlayerFragment>().also { it.playing(101) }
    }

    private fun StbTvPlayerFragment.playing(id: Int) =
        AppSession.await("channel $id") { viewModel.linkTVUrlLiveData().value?.playbackUrl == getServerUrl() + "media/live/$id.m3u8" }

    private fun StbTvPlayerFragment.press(keyCode: Int) {
        settle()
        requireView().findViewById<View>(R.id.stb_tv_player_handler_key).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        requireView().findViewById<View>(R.id.stb_tv_player_handler_key).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        AppSession.idle()
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
    fun tvBoxSwitchesToATypedChannelNumber() {
        val player = boxPlayer()
        player.press(KeyEvent.KEYCODE_3)
        player.playing(103)
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
    fun tvBoxRewindsTheChannel() {
        val player = boxPlayer()
        // What the rewind key and a seek ten minutes back send; the player offers them once the stream plays, which
        // the host cannot decode.
        player.viewModel.onAction(TvPlayerAction.SelectRewindModeAction(true, false, null))
        player.viewModel.onAction(TvPlayerAction.RewindToAction(System.currentTimeMillis() - 600_000))
        AppSession.await("rewind url") { (player.viewModel.linkTVUrlLiveData().value as? RewindTVUrlContainer)?.playUrl?.contains("rewind-101-") == true }
        assertTrue(player.viewModel.model.playerModeState is TvModel.PlayerModState.LIVE_REWIND)
    }

    @Test
    fun phoneFavouritesCategoryHoldsTheFeaturedChannels() {
        val favourites = phoneTv().rowsAdapter()!!.items()!!.first()
        assertEquals("CAROUSELS", favourites.category.name)
        AppSession.await("favourite channels") { favourites.children.orEmpty().filterIsInstance<ChannelItem>().map { it.channel.id } == listOf(101, 103, 105) }
    }
}
