/*
 * Runs a signed-in user's live TV jobs on a phone activity and on a TV box activity, each built
 * with Robolectric. Every step goes through real view clicks, key events or view-model actions.
 * Each check is an AppSession.await condition on what the screen or the player's URL shows. The
 * looper's clock is paused, so settle advances it a second before a click, which lets pending
 * layout and posted work finish. Helpers build on each other: phoneTv leads to phoneSports, which
 * leads to phoneSportOnePlayer, and boxPlayer leads to press and playing.
 */
package com.tordanor.android.tv_ui

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.descendants
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.StartLauncher
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.getServerUrl
import com.tordanor.android.login_ui.presentation.stb.StbLoginFragment
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainFragment
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSession.screen
import com.tordanor.android.testing.AppSessionTest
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
import com.tordanor.stubs.backend.BackendStub
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Live TV jobs of a signed-in user through the real app: its activities, fragments, graph and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveTvJobsTest : AppSessionTest() {
    @Before
    fun setUp() {
        // Every test starts signed in, before any activity is built.
        AppSession.logIn()
    }

    private lateinit var phone: MobileSingleActivity

    /** The phone's live TV screen with its category rows. */
    private fun phoneTv(): MobileTvMainFragment {
        // Providers are set up before the activity is built, and the move to the TV tab comes
        // after the activity's first idle.
        AppSession.providers()
        phone = Robolectric.buildActivity(MobileSingleActivity::class.java).setup().get()
        AppSession.idle()
        phone.moveTo(NavigationItems.TV_MAIN_SCREEN, false)
        // The await condition holds once the rows adapter lists the four named categories. Until
        // then rowsAdapter() or items() may be null, which counts as empty.
        return screen<MobileTvMainFragment>(phone, R.id.nav_host_fragment_mobile).also { screen ->
            AppSession.await("categories") { screen.rowsAdapter()?.items().orEmpty().mapNotNull { it.category?.name }.containsAll(listOf("News", "Sports", "Entertainment", "Kids")) }
        }
    }

    /**
     * Looked up through requireView on each access, so using it after the view is gone throws.
     */
    private val MobileTvMainFragment.rows get() = requireView().findViewById<RecyclerView>(R.id.mobile_tv_main_fragment_recycler)
    private fun MobileTvMainFragment.rowsAdapter() = rows.adapter as? MobileTvRowsAdapter
    /**
     * Gives an empty list unless the adapter is a channel list adapter. That lets the search check
     * at 252 fail until that adapter is set.
     */
    private fun RecyclerView.channels() = (adapter as? MobileTvListChannelAdapter)?.items.orEmpty().map { it.channel.name }

    /**
     * Advances the paused main looper by one second, running every task due in that time.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** See all on the Sports row opens its channel list. */
    private fun phoneSports(): RecyclerView {
        val main = phoneTv()
        // Index of the Sports row in the adapter's list. The !! fails the test if the adapter or
        // its items are missing.
        val sports = main.rowsAdapter()!!.items()!!.indexOfFirst { it.category?.name == "Sports" }
        main.rows.scrollToPosition(sports)
        settle()
        // A late category refresh resubmits the rows from the first one; the user scrolls again.
        AppSession.await("Sports row") { main.rows.findViewHolderForAdapterPosition(sports) != null || run { main.rows.scrollToPosition(sports); false } }
        (main.rows.findViewHolderForAdapterPosition(sports) as MobileTvRowsAdapter.ViewHolder).seeAll.performClick()
        // See all is expected to navigate to the channel list. The await holds until at least one
        // channel name is bound.
        return screen<MobileTvListFragment>(phone, R.id.nav_host_fragment_mobile).requireView().findViewById<RecyclerView>(R.id.mobile_tv_channels_recycle).also { list ->
            AppSession.await("Sports channels") { list.channels().isNotEmpty() }
        }
    }

    @Test
    fun phoneShowsCategoriesAndAChannelList() {
        // The Sports category is expected to list exactly these two channels, in this order.
        assertEquals(listOf("Sport One", "Arena"), phoneSports().channels())
    }

    @Test
    fun phoneSearchFindsChannelsByName() {
        val main = phoneTv()
        val field = main.requireView().findViewById<TextView>(R.id.custom_search_view_edit_field)
        // Typing alone does nothing here; the editor action with IME_ACTION_SEARCH is what starts
        // the search.
        field.text = "city"
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The results are expected in the rows recycler itself, under a channel list adapter,
        // holding only the one match for "city".
        AppSession.await("search result") { main.rows.channels() == listOf("City 24") }
    }

    /** Sports' first channel (Sport One, 103) tapped in its row opens the phone player. */
    private fun phoneSportOnePlayer(): MobileTvPlayerFragment {
        val list = phoneSports()
        // Without a settle the first row may have no view holder yet, and the !! would fail.
        settle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return screen(phone, R.id.nav_host_fragment_mobile)
    }

    @Test
    fun phonePlaysAChannelAndSwitchesToTheNextAndBack() {
        val player = phoneSportOnePlayer()
        // A channel counts as playing when the live URL equals the server URL plus
        // media/live/<id>.m3u8. For example, 104 gives media/live/104.m3u8.
        fun playing(id: Int) = AppSession.await("channel $id") { player.viewModel.linkTVUrlLiveData().value?.playbackUrl == getServerUrl() + "media/live/$id.m3u8" }
        playing(103)
        settle()
        // The right chevron is expected to step from 103 to 104, and the left one back to 103.
        player.requireView().findViewById<View>(R.id.mobile_media_chevron_right_btn).performClick()
        playing(104)
        settle()
        player.requireView().findViewById<View>(R.id.mobile_media_chevron_left_btn).performClick()
        playing(103)
    }

    /** The messages the chat panel lists, without their "publisher (time)" headers. */
    private fun View.chatMessages(): List<String> = findViewById<RecyclerView>(R.id.mobile_chat_messages_recycler).run {
        // The recycler creates its children only in a layout pass, so it is measured and laid out
        // at an exact 480×800 first. Without this, childCount would stay 0.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
        (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.mobile_chat_item_text_holder_text).text.toString().substringAfter(") ") }
    }

    /** The chat on a live channel, over the chat network stand-in the fixture starts with the backend. */
    @Test
    fun phoneChatsOnTheLiveChannel() {
        val player = phoneSportOnePlayer()
        // Three things must hold together: the channel's URL plays, the loading shimmer is gone,
        // and the listed messages match.
        fun chatOn(id: Int, messages: List<String>) = AppSession.await("chat of channel $id: $messages") {
            player.viewModel.linkTVUrlLiveData().value?.playbackUrl == getServerUrl() + "media/live/$id.m3u8" &&
                player.view?.findViewById<View>(R.id.mobile_chat_shimmer_layout)?.visibility == View.GONE && player.requireView().chatMessages() == messages
        }
        chatOn(103, emptyList())
        // A live channel offers the message input.
        assertTrue(player.requireView().findViewById<View>(R.id.mobile_chat_layout_input_container).isShown)

        fun send(text: String) {
            player.requireView().findViewById<EditText>(R.id.mobile_chat_input_edit_text).setText(text)
            player.requireView().findViewById<View>(R.id.mobile_chat_input_view_submit_btn).performClick()
        }
        send("first")
        chatOn(103, listOf("first"))
        // The empty message is expected never to reach the list: after "second", the chat holds
        // two messages, not three.
        send("")
        send("second")
        chatOn(103, listOf("first", "second"))

        // The reaction button of a message opens the reaction picker; a second tap closes it.
        val reactionButton = player.requireView().findViewById<RecyclerView>(R.id.mobile_chat_messages_recycler).getChildAt(0)
            .findViewById<View>(R.id.mobile_chat_item_text_holder_add_reaction)
        val picker = player.requireView().findViewById<View>(R.id.mobile_chat_layout_input_reactions_container)
        reactionButton.performClick()
        assertEquals(View.VISIBLE, picker.visibility)
        reactionButton.performClick()
        assertEquals(View.GONE, picker.visibility)

        player.requireView().findViewById<View>(R.id.mobile_media_chevron_right_btn).performClick()
        // Each channel has its own chat: 104 starts empty, and going back to 103 shows both
        // earlier messages again.
        chatOn(104, emptyList())
        player.requireView().findViewById<View>(R.id.mobile_media_chevron_left_btn).performClick()
        chatOn(103, listOf("first", "second"))
    }

    /**
     * Set by boxPlayer and by the data-update test; only those box tests use it.
     */
    private lateinit var box: StbSingleActivity

    /** The TV box's favourite channels, OK on the first: the player of channel 1. */
    private fun boxPlayer(): StbTvPlayerFragment {
        AppSession.providers()
        box = Robolectric.buildActivity(StbSingleActivity::class.java).setup().get()
        screen<StbLoginFragment>(box, R.id.nav_host_fragmentSTB) // the profile choice
        // Goes straight to the TV screen once the profile-choice screen is up.
        box.moveTo(NavigationItems.TV_MAIN_SCREEN, false)
        val categories = screen<StbTvMainFragment>(box, R.id.nav_host_fragmentSTB).requireView().findViewById<RecyclerView>(R.id.stb_tv_main_fragment_categories)
        // The user waits while the box loads its channel base (the maintenance the move starts).
        AppSession.await("categories") { categories.childCount > 0 && !box.isMaintenanceInProgress() }
        settle()
        // The first category is the favourites, per the comment above; its first card is channel
        // 101.
        categories.getChildAt(0).performClick()
        val list = screen<StbTvListFragment>(box, R.id.nav_host_fragmentSTB)
        // A card is ready for a click once its ChannelItem tag is set.
        AppSession.await("channel cards") { list.requireView().findViewById<View>(R.id.tv_page_channel_1)?.getTag(R.string.tv_channel_item_tag_key) != null }
        settle()
        list.requireView().findViewById<View>(R.id.tv_page_channel_1).performClick()
        return screen<StbTvPlayerFragment>(box, R.id.nav_host_fragmentSTB).also { it.playing(101) }
    }

    private fun StbTvPlayerFragment.playing(id: Int) =
        AppSession.await("channel $id") { viewModel.linkTVUrlLiveData().value?.playbackUrl == getServerUrl() + "media/live/$id.m3u8" }

    private fun StbTvPlayerFragment.press(keyCode: Int) {
        // The settle comes first so that pending focus and layout work finish before the key
        // arrives. The key goes down and then up, as a remote sends it.
        settle()
        requireView().findViewById<View>(R.id.stb_tv_player_handler_key).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        requireView().findViewById<View>(R.id.stb_tv_player_handler_key).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        AppSession.idle()
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
    fun tvBoxSwitchesToATypedChannelNumber() {
        val player = boxPlayer()
        // Typing the digit 3 is expected to switch the box to channel 103.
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
        // The rewind request for channel 101 is expected to yield a RewindTVUrlContainer whose URL
        // contains "rewind-101-".
        AppSession.await("rewind url") { (player.viewModel.linkTVUrlLiveData().value as? RewindTVUrlContainer)?.playUrl?.contains("rewind-101-") == true }
        assertTrue(player.viewModel.model.playerModeState is TvModel.PlayerModState.LIVE_REWIND)
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
    fun tvBoxListsTheCategoriesAndANewChannelAfterTheDataUpdate() {
        AppSession.providers()
        box = Robolectric.buildActivity(StbSingleActivity::class.java).setup().get()
        // The profile button is clicked only once it is actually shown.
        AppSession.await("profile choice") { box.findViewById<View>(R.id.stb_login_first_profile_btn)?.isShown == true }
        box.findViewById<View>(R.id.stb_login_first_profile_btn).performClick()
        screen<StbMainFragment>(box, R.id.nav_host_fragmentSTB)
        AppSession.await("the channel base") { !box.isMaintenanceInProgress() }
        // Meanwhile the operator adds a channel, and the update interval passes.
        BackendStub.current().addChannel("""{"id": 108, "channelNumber": 8, "name": "Ocean Eight", "epgId": "ocean-8", "categoryIds": [3], "resolution": "HD", "schedule": [["Reef Life", 60]]}""")
        // Marks the last content update as two hours ago (7,200,000 ms), so opening TV next is
        // treated as due for an update.
        TordanorSharedPreferences(AppSession.app).saveTvContentLastUpdateTime(System.currentTimeMillis() - 2 * 3600_000L)
        box.findViewById<View>(R.id.stb_navigation_tv_view).performClick()
        val categories = screen<StbTvMainFragment>(box, R.id.nav_host_fragmentSTB).requireView().findViewById<RecyclerView>(R.id.stb_tv_main_fragment_categories)
        // Each child of the categories recycler is a TextView; a category is found by its exact
        // text, or the result is null.
        fun category(name: String) = categories.children.firstOrNull { (it as TextView).text == name }
        AppSession.await("categories after the update") { !box.isMaintenanceInProgress() && listOf("All", "News", "Sports").all { category(it) != null } }
        settle()
        category("All")!!.performClick()
        val list = screen<StbTvListFragment>(box, R.id.nav_host_fragmentSTB)
        // The new channel must appear on some card under All, found through the ChannelItem tag of
        // every descendant view.
        AppSession.await("the new channel in All") { (list.requireView() as ViewGroup).descendants.any { (it.getTag(R.string.tv_channel_item_tag_key) as? ChannelItem)?.channel?.name == "Ocean Eight" } }
    }

    @Test
    fun phoneFavouritesCategoryHoldsTheFeaturedChannels() {
        // The first row of the phone's main TV screen is expected to be the CAROUSELS category.
        // Its channels, in order, are expected to be 101, 103 and 105.
        val favourites = phoneTv().rowsAdapter()!!.items()!!.first()
        assertEquals("CAROUSELS", favourites.category.name)
        AppSession.await("favourite channels") { favourites.children.orEmpty().filterIsInstance<ChannelItem>().map { it.channel.id } == listOf(101, 103, 105) }
    }
}
