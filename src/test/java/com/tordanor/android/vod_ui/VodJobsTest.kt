/*
 * Drives the phone app under Robolectric through its movie and TV-show flows: category rows, See
 * All lists, previews, playback and saved positions, favourites, continue watching and search. A
 * lazily built activity is logged in once per test instance. Helpers find the screen the nav host
 * shows, wait with retries for work on other threads, and walk from home to the VOD page and its
 * tabs. Each test taps views as a user would, then checks adapter items, view-model state, the
 * stream URL handed to the player, or what the backend's API returns afterwards. The
 * DisplayContext shadow is switched on per test, only where a movie preview opens.
 */
package com.tordanor.android.vod_ui

import android.view.Display
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.BaseSortByValues
import com.tordanor.android.base_core.domain.BaseSortOrderValues
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.mainscreen_ui.presentation.mobile.MobileMainFragment
import com.tordanor.android.mainscreen_ui.presentation.mobile.rows.MobileMainRowsAdapter
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodFragment
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodSearchFragment
import com.tordanor.android.vod_ui.presentation.mobile.common.adapters.MobileVodParentPagingAdapter
import com.tordanor.android.vod_core.movies.entity.FEATURED_CAROUSELS_MOVIES_CATEGORY_ID
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesMainFragment
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesListFragment
import com.tordanor.android.vod_ui.presentation.mobile.movies.adapters.MobileMoviesListAdapter
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.getServerUrl
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileVodPreviewFragment
import com.tordanor.media_ui.presentation.mobile.MobileBasePlayerFragment
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowDisplay
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.TvShowSort
import com.tordanor.android.vod_core.tv_show.entity.FEATURED_CAROUSELS_TV_SHOW_CATEGORY_ID
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowCategoryContentFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowListFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowMainFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowPreviewFragment

/** Movie and TV-show jobs on the phone: the real app, its Dagger graph and the backend stand-in, reached through the bottom bar. */
@RunWith(RobolectricTestRunner::class)
class VodJobsTest : AppSessionTest() {
    /**
     * Built on first access, so setup and login happen in whichever helper or test touches it
     * first. AppSession.providers() and the saved module flags come before the activity is built.
     * AppSession.logIn runs only once a screen is up under the nav host.
     */
    private val activity by lazy {
        AppSession.providers()
        // The home page has loaded the featured carousels, which enables them on the module pages.
        TordanorSharedPreferences(AppSession.app).saveFeaturesOnModuleAvailables(true, true, true)
        Robolectric.buildActivity(MobileSingleActivity::class.java).setup().get().also {
            // Passes the activity being built as `it`. The default argument of screen() would read
            // `activity` and re-enter this lazy initializer before it has a value.
            await("login screen") { screen(it) != null }
            AppSession.logIn()
        }
    }

    /**
     * The screen shown is the nav host's primary navigation fragment. The result is null while the
     * nav host or its child manager is not there yet.
     */
    private fun screen(host: MobileSingleActivity = activity): Fragment? =
        host.supportFragmentManager.findFragmentById(com.tordanor.android.ui_mobile.R.id.nav_host_fragment_mobile)?.childFragmentManager?.primaryNavigationFragment

    /** The screen the router shows, once its view is up. */
    private inline fun <reified F : Fragment> awaitScreen(): F {
        // The reified type lets the `as? F` check run at runtime, so the wait holds until a
        // fragment of exactly that kind is primary and has a view.
        await(F::class.java.simpleName) { (screen() as? F)?.view != null }
        return screen() as F
    }

    /** AppSession.await with more patience: the backend and the paging run on their own threads. */
    private fun await(what: String, done: () -> Boolean) {
        // Three attempts in all. runCatching swallows the first two failures (whatever
        // AppSession.await throws, errors included) and retries. A third failure propagates and
        // fails the test.
        repeat(2) { if (runCatching { AppSession.await(what, done) }.isSuccess) return }
        AppSession.await(what, done)
    }

    /** Home, as the login screen leaves it, once loaded (its requests cut short turn into an error screen), then the bottom bar's VOD tab. */
    private fun vod(): MobileVodFragment {
        // The false argument is passed through to moveTo as is.
        activity.moveTo(activity.firstNavigationItem, false)
        // Both conditions matter: the login screen must have been replaced, and the bottom bar's
        // VOD button must be on screen so the click below reaches it.
        await("home") { screen() !is com.tordanor.android.login_ui.presentation.mobile.MobileLoginFragment && activity.findViewById<View>(com.tordanor.android.ui_mobile.R.id.mobile_navigation_vod_view)?.isShown == true }
        // The click waits for the maintenance run to end and for the home progress bar to be
        // hidden. This keeps home's requests from being cut short.
        await("home loaded") { !activity.isMaintenanceInProgress() && screen()?.view?.findViewById<View>(com.tordanor.android.mainscreen_ui.R.id.mobile_main_progress_bar)?.isShown == false }
        activity.findViewById<View>(com.tordanor.android.ui_mobile.R.id.mobile_navigation_vod_view).performClick()
        return awaitScreen<MobileVodFragment>()
    }

    /** The movies tab's category rows, once loaded. */
    private fun movieRows(vod: MobileVodFragment = vod()): RecyclerView {
        // The movies tab lives in the VOD page's child fragment manager, not in the nav host, so
        // it is looked up there.
        await("movies tab") { vod.childFragmentManager.fragments.any { it is MobileMoviesMainFragment && it.view != null } }
        // single() fails the test if more than one movies-main fragment is attached.
        val rows = vod.childFragmentManager.fragments.filterIsInstance<MobileMoviesMainFragment>().single().requireView().findViewById<RecyclerView>(R.id.mobile_movies_main_recycler)!!
        // Four parents is the least the tests rely on: the featured carousel plus categories 11,
        // 12 and 13, checked in vodPageShowsMovieCategoryRowsWithTheFeaturedCarousel.
        await("movie rows") { rows.childCount > 0 && (rows.adapter as MobileVodParentPagingAdapter).parents.size >= 4 }
        return rows
    }

    /** The row of [category], scrolled to, once it shows items. */
    private fun RecyclerView.row(category: Int): MobileVodParentPagingAdapter.ViewHolder {
        // indexOfFirst gives -1 for an unknown category. findViewHolderForAdapterPosition(-1) is
        // then always null, so the loop keeps scrolling until the await gives up.
        val position = (adapter as MobileVodParentPagingAdapter).parents.indexOfFirst { it.category.id == category }
        // scrollToPosition does not move this list under Robolectric; scrollBy does.
        await("row $category") {
            // Each poll either scrolls 50 px further down, while the row is not bound, or checks
            // that the bound row's inner list has laid out an item.
            val row = findViewHolderForAdapterPosition(position) as? MobileVodParentPagingAdapter.ViewHolder
            if (row == null) scrollBy(0, 50)
            (row?.recyclerView?.childCount ?: 0) > 0
        }
        // Looked up again because holders are recycled while scrolling. The one seen inside the
        // await is not kept.
        return findViewHolderForAdapterPosition(position) as MobileVodParentPagingAdapter.ViewHolder
    }

    /**
     * The player screen's media child is found by the "MEDIA_STB" tag. For example, name
     * "movie-201" waits for a video URL ending in "movie-201.m3u8".
     */
    private fun MobileBasePlayerFragment<*>.awaitStream(name: String) {
        val media = childFragmentManager.findFragmentByTag("MEDIA_STB") as StbMediaFragment
        await("stream $name") { media.tordanorVideo?.getUrl()?.endsWith("$name.m3u8") == true }
    }

    @Test
    fun vodPageShowsMovieCategoryRowsWithTheFeaturedCarousel() {
        // The ids of the row parents, in the adapter's order.
        val categories = (movieRows().adapter as MobileVodParentPagingAdapter).parents.map { it.category.id }
        // The featured carousel must come first; the other categories may come in any order.
        assertEquals(FEATURED_CAROUSELS_MOVIES_CATEGORY_ID, categories.first())
        assertTrue(categories.toString(), categories.containsAll(listOf(11, 12, 13)))
    }

    @Test
    fun aCategorySeeAllListsItsMovies() {
        // A row shows its See All from 5 movies; the stand-in's rows hold fewer, so the tap goes to the hidden button.
        movieRows().row(11).seeAll.performClick()
        // See All replaces the VOD page with the category's list screen in the nav host.
        val list = awaitScreen<MobileMoviesListFragment>().requireView().findViewById<RecyclerView>(R.id.mobile_movies_list_fragment_recycle)!!
        await("Action list") { list.isShown && list.childCount > 0 }
        // Category 11 holds movies 201 and 202, in that order.
        assertEquals(listOf(201, 202), (list.adapter as MobileMoviesListAdapter).items!!.map { it.id })
    }

    @Test @Config(shadows = [DisplayContext::class])
    fun vodTabTappedAgainKeepsACategorysListAndItsMoviesPreview() {
        movieRows()
        // A second tap on the VOD tab while already on it. The helper is then given the screen the
        // router now shows, inferred as MobileVodFragment.
        activity.findViewById<View>(com.tordanor.android.ui_mobile.R.id.mobile_navigation_vod_view).performClick()
        movieRows(awaitScreen()).row(11).seeAll.performClick()
        val screen = awaitScreen<MobileMoviesListFragment>().requireView()
        val list = screen.findViewById<RecyclerView>(R.id.mobile_movies_list_fragment_recycle)!!
        await("Action list") { list.isShown && list.childCount > 0 }
        // The list screen is titled with the category's name; 11 is "Action".
        assertEquals("Action", screen.findViewById<TextView>(R.id.mobile_movies_list_fragment_page_title).text.toString())
        assertEquals(listOf(201, 202), (list.adapter as MobileMoviesListAdapter).items!!.map { it.id })
        // The second item of the list, movie 202, opens its preview.
        list.getChildAt(1).performClick()
        assertEquals("Iron Harbor", awaitScreen<MobileVodPreviewFragment>().viewModel.model.selectedMovie?.name)
    }

    @Test
    fun systemBackOnAMovieListReturnsToTheVodPage() {
        movieRows().row(11).seeAll.performClick()
        awaitScreen<MobileMoviesListFragment>()
        // A full key press, down then up, as the device's back button sends it.
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach { activity.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK)) }
        awaitScreen<MobileVodFragment>()
        // Going back from the list must not have opened any dialog on the way.
        assertEquals(null, ShadowDialog.getLatestDialog())
    }

    /** The Action row's first movie -> its preview, whose list starts with the header holding its buttons. */
    private fun moviePreview(): Pair<MobileVodPreviewFragment, View> {
        // The first movie of the Action row is 201, as checked below.
        movieRows().row(11).recyclerView.getChildAt(0).performClick()
        val preview = awaitScreen<MobileVodPreviewFragment>()
        val list = preview.requireView().findViewById<RecyclerView>(R.id.mob_vod_preview_related_movies_grid)!!
        // Position 0 of the related-movies grid is the header. It must be bound before its buttons
        // can be found.
        await("preview header") { list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(201, preview.viewModel.model.selectedMovie?.id)
        // Returns the header's itemView, where callers find the play, favourite and trailer
        // buttons.
        return preview to list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    @Test @Config(shadows = [DisplayContext::class])
    fun moviePreviewPlaysTheMovie() {
        val (preview, header) = moviePreview()
        // Play in the header starts movie 201's stream in the preview's player.
        header.findViewById<View>(R.id.mob_vod_preview_play_button)!!.performClick()
        preview.awaitStream("movie-201")
    }

    @Test @Config(shadows = [DisplayContext::class])
    fun moviePreviewFavouriteButtonListsTheMovieAmongFavourites() {
        val (preview, header) = moviePreview()
        // The tap flips the flag in the view model at once; the server side is checked below.
        header.findViewById<View>(R.id.mob_vod_preview_play_favorite_button)!!.performClick()
        assertTrue(preview.viewModel.model.selectedMovie!!.isFavorite)
        // A separate API client on the app's server URL and providers reads what the backend
        // stored, rather than what the view model holds.
        val api = ApiGetImpl(AppSession.app, getServerUrl(), AppSession.app.announcementsProcessing, AppSession.app.systemProvider)
        // Polls until the backend's page, fetched with these arguments, lists exactly movie 201.
        await("favourite saved") { runBlocking { api.getMoviePage("0", "10", "0", null, true) }.data?.content?.map { it.id } == listOf(201) }
    }

    @Test @Config(shadows = [DisplayContext::class])
    fun moviePreviewTrailerButtonPlaysTheTrailerWhosePositionIsNotKept() {
        val (preview, header) = moviePreview()
        // The trailer plays in the same preview, and the model marks the trailer as active.
        header.findViewById<View>(R.id.mob_vod_preview_play_trailer_button)!!.performClick()
        preview.awaitStream("trailer-201")
        assertTrue(preview.viewModel.model.getIsTrailerActive())
        val movie = preview.viewModel.model.selectedMovie!!
        val position = movie.latestPosition // an earlier test may have left the movie part way
        // Reports 900 s watched of a 6120 s (6_120_000 ms) video, not finished, while the trailer
        // is active.
        preview.updatePlayingPositionEvent(900_000, 6_120_000, false)
        // Lets any work posted by the report run before checking that the saved position is
        // unchanged.
        AppSession.idle()
        assertEquals(position, movie.latestPosition)
    }

    /** The preview's movie played, the player reporting it [position] ms in. */
    private fun playMovieLeftAt(position: Long): MobileVodPreviewFragment {
        val (preview, header) = moviePreview()
        header.findViewById<View>(R.id.mob_vod_preview_play_button)!!.performClick()
        preview.awaitStream("movie-201")
        preview.updatePlayingPositionEvent(position, 6_120_000, false)
        await("saved position") { preview.viewModel.model.selectedMovie?.latestPosition == position }
        return preview
    }

    @Test @Config(shadows = [DisplayContext::class])
    fun playbackPositionIsSavedAndTheMovieResumesThereAndIsMarkedWatchedAtTheEnd() {
        playMovieLeftAt(700_000)
        // Leaves the player at 700 s so moviePreview below opens the preview again from the row.
        activity.onBackPressed() // out of the player
        // Opened afresh, the movie starts where it was left.
        val (again, header) = moviePreview()
        val movie = again.viewModel.model.selectedMovie!!
        assertEquals(700_000L, movie.latestPosition)
        header.findViewById<View>(R.id.mob_vod_preview_play_button)!!.performClick()
        again.awaitStream("movie-201")
        // The position the player fragment starts the stream at (ExoPlayer's own moves to the end of the stand-in's 10 s stream).
        assertEquals(700_000L, again.getLatestPosition())
        movie.watched = false // as an earlier test may have left it
        // A report with position equal to duration (6120 s of 6120 s) and the finished flag set
        // must mark the movie watched.
        again.updatePlayingPositionEvent(6_120_000, 6_120_000, true)
        await("watched") { movie.watched }
    }

    @Test @Config(shadows = [DisplayContext::class])
    fun aMovieLeftPartWayIsUnderContinueWatchingOnTheHomePageAndPlaysFromThere() {
        // Leaves movie 201 at 600 s.
        playMovieLeftAt(600_000)
        val api = ApiGetImpl(AppSession.app, getServerUrl(), AppSession.app.announcementsProcessing, AppSession.app.systemProvider)
        // Polls the backend's continue-watching list, sorted by update time descending, until it
        // holds exactly movie 201.
        await("position at the server") {
            runBlocking { api.getVodContinueWatching(0, 10, BaseSortByValues.UPDATEDTIME.value, BaseSortOrderValues.DESC.value) }.data?.content?.map { it.id } == listOf(201)
        }
        activity.onBackPressed() // out of the player
        // Back to the first navigation item, where the home rows live.
        activity.moveTo(activity.firstNavigationItem, false)
        val rows = awaitScreen<MobileMainFragment>().requireView().findViewById<RecyclerView>(com.tordanor.android.mainscreen_ui.R.id.mobile_main_rows_recycler)!!
        // The Continue Watching row is tapped through AppSession's helper.
        AppSession.tapHomeRow(rows, SourceDataType.VodContinueWatchingType)
        // The row's children must be exactly movie 201.
        assertEquals(listOf(201), (rows.adapter as MobileMainRowsAdapter).items()!!.single { it.type == SourceDataType.VodContinueWatchingType }.children!!.map { it.id })
        val player = awaitScreen<MobileVodPreviewFragment>()
        // Opened from Continue Watching, the preview goes straight into its player state.
        assertTrue(player.viewModel.model.movieGlobalState is MoviesModel.GlobalMoviesModelState.PLAYER)
        player.awaitStream("movie-201")
        // The player fragment starts the stream at the 600 s left earlier.
        assertEquals(600_000L, player.getLatestPosition())
    }

    /** The VOD page's tab, once the app's maintenance run has ended (the page sets up its tabs only then). */
    private inline fun <reified F : Fragment> MobileVodFragment.tab(id: Int): View {
        await("maintenance") { !this@VodJobsTest.activity.isMaintenanceInProgress() }
        // The listeners come a moment after the run; the user taps again until the tab opens.
        await(F::class.java.simpleName) { childFragmentManager.fragments.any { it is F && it.view != null } || run { requireView().findViewById<View>(id).performClick(); false } }
        // The tab is a child of the VOD page; single() fails if two are attached.
        return childFragmentManager.fragments.filterIsInstance<F>().single().requireView()
    }

    @Test
    fun searchFindsMoviesAndTvShowsByName() {
        val search = vod().tab<MobileVodSearchFragment>(R.id.mob_vod_search_tab)
        // The text is set, then the keyboard's search action is sent, as pressing Search on the
        // keyboard does.
        search.findViewById<EditText>(R.id.custom_search_view_edit_field)!!.apply { setText("harbor") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val grid = search.findViewById<RecyclerView>(R.id.mob_vod_search_recycle)!!
        // "harbor" matches exactly two titles, one TV show and one movie.
        await("results") { grid.isShown && grid.childCount == 2 }
        // The grid's first two children, in order: the show "Harbor Police", then the movie "Iron
        // Harbor".
        assertEquals(listOf("Harbor Police", "Iron Harbor"), (0 until 2).map { grid.getChildAt(it).findViewById<TextView>(R.id.mob_vod_search_under_item_name_view).text.toString() })
    }

    /** The TV-shows tab's rows, once loaded; the user waits for the movies tab's rows first (leaving it while its categories load ends on an error screen). */
    private fun tvShowRows(): RecyclerView {
        movieRows()
        // movieRows() left the VOD page as the screen shown, so the cast holds.
        val vod = screen() as MobileVodFragment
        vod.requireView().findViewById<View>(R.id.mob_vod_tv_show_tab).performClick()
        await("TV-shows tab") { vod.childFragmentManager.fragments.any { it is MobileTvShowMainFragment && it.view != null } }
        val rows = vod.childFragmentManager.fragments.filterIsInstance<MobileTvShowMainFragment>().single().requireView().findViewById<RecyclerView>(R.id.mobile_tv_show_main_recycler)!!
        // Waits for exactly four parents, the list asserted in
        // tvShowsTabShowsCategoryRowsWithTheFeaturedCarousel.
        await("TV-show rows") { rows.isShown && rows.childCount > 0 && rows.parents().size == 4 }
        return rows
    }

    /**
     * The row parents of a list driven by MobileVodParentPagingAdapter; the cast fails for any
     * other adapter.
     */
    private fun RecyclerView.parents() = (adapter as MobileVodParentPagingAdapter).parents

    @Test
    fun tvShowsTabShowsCategoryRowsWithTheFeaturedCarousel() {
        val parents = tvShowRows().parents()
        assertEquals(listOf(FEATURED_CAROUSELS_TV_SHOW_CATEGORY_ID, 0, 21, 22), parents.map { it.category.id })
        // The carousel's items arrive after its row does, so the test waits for them before
        // reading them.
        await("featured shows") { parents[0].children != null }
        assertEquals(listOf(301, 302), parents[0].children!!.map { it.id })
    }

    /** A frame: Robolectric draws none, and the preview's MotionLayout moves (and on its start state's end loads the seasons) only when drawn. */
    private val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))

    /** A finger's swipe up over the view. */
    private fun View.swipeUp() {
        // One shared down time. Events at 0, 10, 20 and 30 ms after it, all at x = 100, with y
        // going 300, 200, 100, 50. That is a 250 px drag upward.
        val start = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 50f)
            .forEachIndexed { i, (action, y) -> dispatchTouchEvent(MotionEvent.obtain(start, start + 10L * i, action, 100f, y, 0)) }
    }

    /** Taps [show] and awaits its preview's seasons; a swipe up raises the lists over the poster (this screen leaves the episodes no room below it). */
    private fun tvShowPreview(show: View): MobileTvShowPreviewFragment {
        // The tapped item opens the show's preview in place of the current screen.
        show.performClick()
        val preview = awaitScreen<MobileTvShowPreviewFragment>()
        val scene = preview.requireView().findViewById<View>(R.id.mobile_tv_show_preview_content_container_view)
        // Each poll draws the scene onto the 1×1 frame so its MotionLayout advances. It waits
        // until the season adapter holds two seasons.
        await("seasons") { scene.draw(frame); preview.seasonAdapter?.itemCount == 2 }
        // The swipe starts on the poster.
        scene.findViewById<View>(R.id.mobile_tv_show_poster).swipeUp()
        // Drawing again lets the raised layout bind the episode list before it is read.
        await("episodes") { scene.draw(frame); (preview.episodeRecycle?.childCount ?: 0) > 0 }
        return preview
    }

    @Test
    fun subcategoryRowsAndListLeadToAShowsSeasonsWhoseEpisodesPlay() {
        // A row shows its See All from 5 shows (36 on the subcategory page); the stand-in's rows hold fewer, so the taps go to the hidden buttons.
        tvShowRows().row(21).seeAll.performClick()
        // See All on subcategory row 21 opens the category content page with its own rows.
        val rows = awaitScreen<MobileTvShowCategoryContentFragment>().requireView().findViewById<RecyclerView>(R.id.mobile_tv_show_category_content_recycler)!!
        await("subcategory rows") { rows.isShown && rows.childCount > 0 }
        // The page shows row 23 first, then 21.
        assertEquals(listOf(23, 21), rows.parents().map { it.category.id })
        // Row 23's See All opens its list, which holds one show.
        rows.row(23).seeAll.performClick()
        val list = awaitScreen<MobileTvShowListFragment>().requireView().findViewById<RecyclerView>(R.id.mobile_tv_show_list_fragment_recycle)!!
        await("Crime list") { list.isShown && list.childCount == 1 }
        val preview = tvShowPreview(list.getChildAt(0))
        assertEquals("Harbor Police", preview.viewModel.tvSHowModel.selectedTvShowItem?.name)
        // The two seasons, in order; season 1's episodes are the ones loaded first.
        assertEquals(listOf("Season 1", "Season 2"), preview.seasonAdapter!!.items!!.map { it.name })
        assertEquals(listOf("The Pier", "Night Shift", "Low Tide"), preview.episodeAdapter!!.items!!.map { it.name })
        val seasons = preview.requireView().findViewById<RecyclerView>(R.id.mob_tv_show_preview_season_recycle)!!
        // The season row must have both items laid out before the second can be tapped.
        await("season row") { seasons.childCount == 2 }
        seasons.getChildAt(1).performClick()
        // Tapping season 2 swaps the episode adapter's items, then the list lays them out.
        await("season 2 episodes") { preview.episodeAdapter?.items?.map { it.name } == listOf("New Captain", "Storm Warning") && preview.episodeRecycle!!.childCount > 0 }
        // The first episode of season 2 starts its stream, checked by URL suffix below.
        preview.episodeRecycle!!.getChildAt(0).performClick()
        val media = preview.childFragmentManager.findFragmentByTag("MEDIA_STB") as StbMediaFragment
        await("episode stream") { media.tordanorVideo?.getUrl()?.endsWith("episode-30121.m3u8") == true }
    }

    @Test
    fun tvShowPreviewFavouriteButtonListsTheShowAmongFavourites() {
        // The featured carousel's first show is 301, the one the backend must list as a favourite
        // below.
        val preview = tvShowPreview(tvShowRows().row(FEATURED_CAROUSELS_TV_SHOW_CATEGORY_ID).recyclerView.getChildAt(0))
        preview.requireView().findViewById<View>(R.id.mob_tv_show_preview_play_favorite_button).performClick()
        assertTrue(preview.viewModel.tvSHowModel.selectedTvShowItem!!.isFavorite)
        val api = ApiGetImpl(AppSession.app, getServerUrl(), AppSession.app.announcementsProcessing, AppSession.app.systemProvider)
        // Page of 10 from offset 0, sorted by sortOrder ascending, favourites only.
        val favourites = TvShowRequestModel(10, 0, "", TvShowSort("sortOrder", "asc"), isOnlyFavorite = true)
        // Polls until the backend's favourites are exactly show 301.
        await("favourite saved") { runBlocking { api.getTvShows(favourites) }.data?.content?.map(TvShow::id) == listOf(301) }
    }
}

/** Under Robolectric the activity's language-wrapped context has no display, which the movie preview sizes its list by. */
@Implements(className = ShadowContextImpl.CLASS_NAME)
class DisplayContext : ShadowContextImpl() {
    /**
     * Any display lookup on the context returns Robolectric's default display.
     */
    @Implementation fun getDisplay(): Display = ShadowDisplay.getDefaultDisplay()
}
