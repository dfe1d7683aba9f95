/*
 * Runs movie and TV-show flows on StbSingleActivity from start to end. The activity is built once
 * per test and logged in through AppSession, then moved between screens with moveTo or by clicking
 * the views a user would select. Each step uses await to wait for the navigation host's current
 * fragment, a grid with items or a player stream URL, because loading runs off the main thread.
 * Helpers chain into longer paths, such as moviesMain into moviePreview into playMovieLeftPartWay,
 * and tvShowsMain into tvShowPreview into playFirstEpisode, so each test starts at the step it
 * checks. Results are read from the screens' view models and views; one test drives the paging
 * adapter directly.
 */
package com.tordanor.android.vod_ui

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.HorizontalGridView
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.tordanor.android.StartLauncher
import com.tordanor.android.base_core.domain.Action
import com.tordanor.android.base_core.domain.BaseIdEntity
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.base_core.domain.tv_show.TvShowSeason
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.base_lean_back.StbBasePagingLeanbackAdapter
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainFragment
import com.tordanor.android.mainscreen_ui.presentation.transformToAdapterModelAtb
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import com.tordanor.android.vod_core.movies.MoviesModel.GlobalMoviesModelState
import com.tordanor.android.vod_core.movies.entity.MovieAction
import com.tordanor.android.vod_core.tv_show.LAST_ADDED_TV_SHOW_CATEGORY
import com.tordanor.android.vod_core.tv_show.TvShowModel.GlobalTvShowModelState
import com.tordanor.android.vod_core.tv_show.entity.TvShowAction
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesListFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesMainFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesPreviewFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesSearchFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.StbMoviesPlayerFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowCategoryContentFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowListFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowMainFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowPlayerFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview.StbTvShowPreviewFragment
import com.tordanor.media_ui.presentation.stb.StbBasePlayerFragment
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Movie and TV-show jobs on the TV box: the real app, its Dagger graph and router, and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
class StbVodJobsTest : AppSessionTest() {
    /**
     * Lazy, so the first step that touches it sets up AppSession's providers and stores the
     * featured-on-module flags before the activity is built. The activity is returned only after
     * the login screen has shown and AppSession.logIn has finished.
     */
    private val activity by lazy {
        AppSession.providers()
        // The home page has loaded the featured carousels, which enables them on the module pages.
        TordanorSharedPreferences(AppSession.app).saveFeaturesOnModuleAvailables(true, true, true)
        Robolectric.buildActivity(StbSingleActivity::class.java).setup().get().also {
            await("login screen") { screen(it) != null }
            AppSession.logIn()
        }
    }

    /**
     * Takes the host as a parameter so the lazy initialiser can call it on the activity it is
     * still building; null-safe because the nav host may not have its fragment yet.
     */
    private fun screen(host: StbSingleActivity = activity): Fragment? =
        host.supportFragmentManager.findFragmentById(com.tordanor.android.ui_stb.R.id.nav_host_fragmentSTB)?.childFragmentManager?.primaryNavigationFragment

    /** The screen the router shows, once its view is up. */
    private inline fun <reified F : Fragment> awaitScreen(): F {
        // The first move after login starts the maintenance; the list screens load nothing while it runs.
        await(F::class.java.simpleName) { (screen() as? F)?.view != null && !activity.isMaintenanceInProgress() }
        return screen() as F
    }

    /** AppSession.await with more patience: the backend and the paging run on their own threads. */
    private fun await(what: String, done: () -> Boolean) {
        // Tries AppSession.await up to twice and swallows only failures whose message starts with
        // "timed out"; any other failure is rethrown. A third try lets its own error through, so
        // two time-outs followed by success return after three full waits.
        repeat(2) { if (runCatching { AppSession.await(what, done) }.onFailure { if (it.message?.startsWith("timed out") != true) throw it }.isSuccess) return }
        AppSession.await(what, done)
    }

    /**
     * Depth-first walk that yields this view first, then every descendant; it is lazy, so first
     * and any stop at the first match.
     */
    private fun View.all(): Sequence<View> = sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).all() } } ?: emptySequence())

    /** A list screen's grid, once it shows items. */
    private fun Fragment.grid(): RecyclerView {
        // Waits until some recycler in the screen has laid-out children and an adapter that is not
        // empty or is absent, then returns the first recycler with children.
        await("grid") { requireView().all().any { it is RecyclerView && it.childCount > 0 && it.adapter?.itemCount != 0 } }
        return requireView().all().first { it is RecyclerView && it.childCount > 0 } as RecyclerView
    }

    /**
     * Items come from the first child fragment, which is cast to VerticalGridSupportFragment, and
     * its adapter is read position by position; every item must be a BaseIdEntity or the cast
     * throws.
     */
    private fun Fragment.gridItems(): List<BaseIdEntity> = (childFragmentManager.fragments.first() as VerticalGridSupportFragment).adapter!!.let { a -> (0 until a.size()).map { a.get(it) as BaseIdEntity } }

    /**
     * The player keeps its media fragment under the tag MEDIA_STB; the wait ends when that
     * fragment's video URL ends in the name plus .m3u8, for example movie-201.m3u8.
     */
    private fun StbBasePlayerFragment<*>.awaitStream(name: String) {
        val media = childFragmentManager.findFragmentByTag("MEDIA_STB") as StbMediaFragment
        await("stream $name") { media.tordanorVideo?.getUrl()?.endsWith("$name.m3u8") == true }
    }

    /**
     * More than one category row child must exist, because later helpers click the child at
     * position 1.
     */
    private fun moviesMain(): StbMoviesMainFragment {
        activity.moveTo(NavigationItems.MOVIE_MAIN, false)
        return awaitScreen<StbMoviesMainFragment>().also { f ->
            await("movie categories") { f.requireView().findViewById<RecyclerView>(R.id.stb_movies_main_categories)!!.childCount > 1 }
        }
    }

    /** Main page -> Action -> its movie list -> the first movie's preview page. */
    private fun moviePreview(): Pair<StbMoviesMainFragment, View> {
        val f = moviesMain()
        f.requireView().findViewById<RecyclerView>(R.id.stb_movies_main_categories)!!.getChildAt(1).performClick() // Action
        awaitScreen<StbMoviesListFragment>().grid().getChildAt(0).performClick()
        val pager = awaitScreen<StbMoviesPreviewFragment>().requireView().findViewById<ViewPager2>(R.id.stb_movie_preview_pager)!!
        // The pager's first child is its inner RecyclerView; the current page can be used only
        // once its view holder exists.
        await("preview page") { (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem) != null }
        // The main page fragment is returned as well, because its view model holds the selected
        // movie the tests check.
        return f to (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
    }

    @Test
    fun moviesMainPageShowsCategoriesAndTheFeaturedCarouselWhosePlayButtonPlaysTheMovie() {
        val f = moviesMain()
        // The featured carousel is listed as a category named FEATURED_CAROUSELS_MOVIES, ahead of
        // the backend's categories.
        assertEquals(listOf("FEATURED_CAROUSELS_MOVIES", "Last Added", "Action", "Comedy", "Drama"), f.viewModel.linkCategoryListLiveData().value!!.map { it.name })
        val featured = f.requireView().findViewById<RecyclerView>(R.id.stb_movies_main_featured)!!
        // Three featured items; the play button clicked belongs to the first laid-out item, whose
        // stream is movie-202.
        await("featured carousel") { featured.isShown && featured.adapter?.itemCount == 3 && featured.childCount > 0 }
        featured.getChildAt(0).findViewById<View>(R.id.stb_last_added_tv_show_play_button)!!.performClick()
        awaitScreen<StbMoviesPlayerFragment>().awaitStream("movie-202")
    }

    @Test
    fun categoryListOpensAMoviePreviewWhosePlayButtonPlaysIt() {
        val (f, page) = moviePreview()
        // 201 is the first movie in the Action list.
        assertEquals(201, f.viewModel.model.selectedMovie?.id)
        page.findViewById<View>(R.id.stb_vod_details_play)!!.performClick()
        awaitScreen<StbMoviesPlayerFragment>().awaitStream("movie-201")
    }

    @Test
    fun previewTrailerButtonPlaysTheTrailer() {
        val (f, page) = moviePreview()
        page.findViewById<View>(R.id.stb_vod_details_trailer)!!.performClick()
        awaitScreen<StbMoviesPlayerFragment>().awaitStream("trailer-201")
        assertTrue(f.viewModel.model.getIsTrailerActive())
    }

    /** The preview's movie played from its Play button, the player reporting it 600 s in, once the position is saved. */
    private fun playMovieLeftPartWay(): StbMoviesPlayerFragment {
        val (f, page) = moviePreview()
        page.findViewById<View>(R.id.stb_vod_details_play)!!.performClick()
        val player = awaitScreen<StbMoviesPlayerFragment>()
        player.awaitStream("movie-201")
        // Reports 600,000 ms played of 6,120,000 ms (600 s of 102 min), not finished.
        player.updatePlayingPositionEvent(600_000, 6_120_000, false)
        // The position is stored on the selected movie in the main page's model.
        await("saved position") { f.viewModel.model.selectedMovie?.latestPosition == 600_000L }
        return player
    }

    @Test
    fun playbackPositionIsSavedAndTheMovieResumesThereAndIsMarkedWatchedAtTheEnd() {
        val player = playMovieLeftPartWay()
        // Opening the preview again must show the saved 600,000 ms.
        val again = moviePreview().first.viewModel.model.selectedMovie!!
        assertEquals(600_000L, again.latestPosition)
        // Cleared so that the await below can be satisfied only by the end-of-playback report.
        again.watched = false
        // The position equals the duration and the finished flag is set.
        player.updatePlayingPositionEvent(6_120_000, 6_120_000, true)
        await("watched") { again.watched }
    }

    /** The adapter behind the movie player's list: a first page is inserted, and a plain list's item is replaced in place. */
    @Test
    fun moviePlayerListAdapterInsertsTheFirstPageAndReplacesAnItemOfAPlainList() {
        // Minimal id entity; the presenter builds blank views and binds nothing, because only the
        // adapter's bookkeeping is checked.
        data class Item(override val id: Int) : BaseIdEntity
        val adapter = StbBasePagingLeanbackAdapter(object : Presenter() {
            override fun onCreateViewHolder(parent: ViewGroup) = ViewHolder(View(parent.context))
            override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {}
            override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
        }, Item(0), CoroutineScope(Dispatchers.Main))
        val inserted = mutableListOf<Pair<Int, Int>>()
        adapter.registerObserver(object : ObjectAdapter.DataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart to itemCount }
        })
        // On an empty adapter, the two items are reported as one inserted range starting at 0 with
        // count 2.
        adapter.doDispatchChanges(listOf(Item(1), Item(2)))
        assertEquals(listOf(0 to 2), inserted)
        adapter.submitInitialData(listOf(Item(1), Item(2)))
        // Expected result: id 3 takes the place of id 1, id 2 stays, and the adapter holds no
        // other items.
        adapter.replaceItem(Item(3), 1)
        assertEquals(listOf(3, 2), (0 until adapter.size()).map { adapter.get(it).id })
    }

    /** The home page, once its rows are in. */
    private fun home(): StbMainFragment {
        activity.moveTo(NavigationItems.HOME, false)
        // Waits until the home view model has published its row map.
        return awaitScreen<StbMainFragment>().also { h -> await("home rows") { h.viewModel.linkMainScreenDataLiveData().value != null } }
    }

    /**
     * Ids in the home row of this source type, or an empty list when the row is absent.
     */
    private fun StbMainFragment.row(type: SourceDataType) = viewModel.linkMainScreenDataLiveData().value!![type].orEmpty().map { it.id }

    /** [id] is all of the home page's favourites [row], and all of the list that the row's See All ([seeAll], as the home page sends it) opens. */
    private inline fun <reified L : Fragment> isOnlyFavourite(id: Int, row: SourceDataType, seeAll: Action) {
        val home = home()
        assertEquals(listOf(id), home.row(row))
        // Sent straight to the view model, so no focus on the row or click is needed.
        home.viewModel.onAction(seeAll)
        val list = awaitScreen<L>()
        // Called only for its wait: gridItems reads the adapter, which is filled by the time the
        // grid shows items.
        list.grid()
        assertEquals(listOf(id), list.gridItems().map { it.id })
    }

    @Test
    fun aFavouriteMovieIsOnTheHomeFavouritesRowAndItsSeeAllList() {
        val (f, page) = moviePreview()
        // The model is read right after the click, so the favourite flag must be set during the
        // click.
        page.findViewById<View>(R.id.stb_vod_details_add_to_favorite)!!.performClick()
        assertTrue(f.viewModel.model.selectedMovie!!.isFavorite)
        val model = f.viewModel.model
        // The favourites list state with empty strings and the all category in both category
        // slots, coming from HOME; 201 must be the only movie on the row and in the list.
        isOnlyFavourite<StbMoviesListFragment>(201, SourceDataType.MoviesFavoriteType, MovieAction.UpdateModelState(GlobalMoviesModelState.LIST(SourceDataType.MoviesFavoriteType, "", ""),
            model.allCategory, model.allCategory, null, null, NavigationItems.HOME, true, false))
    }

    @Test
    fun aMovieLeftPartWayIsListedUnderContinueWatchingOnTheHomePage() {
        playMovieLeftPartWay()
        // A movie whose saved position is partway through must appear in the continue-watching
        // row.
        assertTrue(201 in home().row(SourceDataType.VodContinueWatchingType))
    }

    /** The first preview after the start must not take itself for a cold start (it opened on page 0, Night Pursuit, empty). */
    @Test
    fun theSecondFeaturedMovieChosenOnHomeWithTheRemoteOpensOnItsPreviewPage() {
        // Uses AppSession.boxWithProfile instead of the lazy activity and drives it with key
        // presses.
        val box = AppSession.boxWithProfile()
        val home = AppSession.screen<StbMainFragment>(box, com.tordanor.android.ui_stb.R.id.nav_host_fragmentSTB)
        await("home rows") { home.viewModel.linkMainScreenDataLiveData().value != null }
        // DOWN from the menu does not reach Home's rows (Home takes no key from the menu): the row is selected as its tab does, and focused.
        val row = transformToAdapterModelAtb(home.viewModel.linkMainScreenDataLiveData().value!!).keys.indexOf(SourceDataType.FeaturedMoviesType)
        home.selectRow(row)
        val rows = home.listRowsFragment!!.verticalGridView!!
        // Row views exist only once laid out, so the wait ends when the featured row has a view
        // holder.
        await("the featured movies row") { rows.findViewHolderForAdapterPosition(row) != null }
        rows.findViewHolderForAdapterPosition(row)!!.itemView.requestFocus() // Iron Harbor, The Lost Recipe, Quiet River
        // RIGHT moves from the first featured movie to the second and CENTER opens it; the second
        // is The Lost Recipe.
        AppSession.press(box, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        val pager = AppSession.screen<StbMoviesPreviewFragment>(box, com.tordanor.android.ui_stb.R.id.nav_host_fragmentSTB).requireView().findViewById<ViewPager2>(R.id.stb_movie_preview_pager)!!
        fun title() = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)?.itemView?.findViewById<TextView>(R.id.stb_vod_details_title)
        // Waits for a bound page with a title, then checks that it is the chosen movie and
        // visible.
        await("a named preview page") { title()?.text?.isNotEmpty() == true }
        assertEquals("The Lost Recipe", title()!!.text.toString())
        assertTrue(title()!!.isShown)
    }

    /** Types [text] on the box's on-screen keyboard and submits it. */
    private fun type(text: String) {
        // The keyboard is the first shown BigKeyboardView anywhere in the window.
        val keyboard = activity.window.decorView.all().first { it is BigKeyboardView && it.isShown }
        // Each character clicks the first clickable TextView whose text equals it ignoring case,
        // so 'i' clicks the key labelled I.
        text.forEach { c -> keyboard.all().first { it is TextView && it.text.toString().equals("$c", true) && it.hasOnClickListeners() }.performClick() }
        keyboard.findViewById<View>(R.id.atb_keyboard_submit_btn)!!.performClick()
    }

    @Test
    fun searchFromAMovieListShowsTheMatchesAndAMatchOpensItsPreview() {
        moviesMain().requireView().findViewById<RecyclerView>(R.id.stb_movies_main_categories)!!.getChildAt(1).performClick() // Action
        val list = awaitScreen<StbMoviesListFragment>()
        // The search button can appear after the list screen does, so the click waits for it.
        await("search button") { list.requireView().findViewById<View>(R.id.stb_vod_top_menu_search_btn)!!.isShown }
        list.requireView().findViewById<View>(R.id.stb_vod_top_menu_search_btn)!!.performClick()
        type("iron")
        val search = awaitScreen<StbMoviesSearchFragment>()
        search.grid()
        // Movie 202 is the only match for iron.
        assertEquals(listOf(202), search.gridItems().map { it.id })
        search.grid().getChildAt(0).performClick()
        awaitScreen<StbMoviesPreviewFragment>()
        // The selected movie is read from the search screen's view model after the match opens.
        assertEquals(202, search.viewModel.model.selectedMovie?.id)
    }

    private fun tvShowsMain(): StbTvShowMainFragment {
        activity.moveTo(NavigationItems.TV_SHOW, false)
        return awaitScreen<StbTvShowMainFragment>().also { f ->
            await("TV-show categories") { f.requireView().findViewById<RecyclerView>(R.id.stb_tv_show_main_categories)!!.childCount > 1 }
        }
    }

    @Test
    fun tvShowsMainPageShowsCategoriesAndTheFeaturedCarousel() {
        val f = tvShowsMain()
        // Only the presence and order of Series and Documentary are checked; other categories are
        // filtered out.
        assertEquals(listOf("Series", "Documentary"), f.viewModel.linkCategoryListLiveData().value!!.map { it.name }.filter { it in listOf("Series", "Documentary") })
        val featured = f.requireView().findViewById<RecyclerView>(R.id.stb_tv_show_main_featured)!!
        // Two featured TV shows.
        await("featured carousel") { featured.isShown && featured.adapter?.itemCount == 2 }
    }

    /** TV-show main page -> Series -> its subcategory rows -> Harbor Police's preview with its seasons and episodes. */
    private fun tvShowPreview(): Pair<StbTvShowMainFragment, StbTvShowPreviewFragment> {
        val f = tvShowsMain()
        f.requireView().findViewById<RecyclerView>(R.id.stb_tv_show_main_categories)!!.getChildAt(1).performClick() // Series, with subcategory Crime
        val content = awaitScreen<StbTvShowCategoryContentFragment>()
        // Waits for any horizontal row with items and clicks that row's first item, which must be
        // Harbor Police.
        await("subcategory rows") { content.requireView().all().any { it is HorizontalGridView && it.childCount > 0 } }
        (content.requireView().all().first { it is HorizontalGridView && it.childCount > 0 } as ViewGroup).getChildAt(0).performClick()
        val preview = awaitScreen<StbTvShowPreviewFragment>()
        assertEquals("Harbor Police", f.viewModel.tvSHowModel.selectedTvShowItem?.name)
        // Two seasons and three episodes must be loaded before the preview is returned.
        await("seasons") { (preview.seasonPagingAdapter?.size() ?: 0) == 2 }
        await("episodes") { (preview.episodePagingAdapter?.size() ?: 0) == 3 }
        return f to preview
    }

    private fun StbTvShowPreviewFragment.playFirstEpisode(): StbTvShowPlayerFragment {
        // The episode row is the first HorizontalGridView inside the episode container; its first
        // item plays episode-30111.
        val episodes = requireView().findViewById<View>(R.id.stb_tv_show_preview_episode_container)!!.all().first { it is HorizontalGridView } as HorizontalGridView
        await("episode row") { episodes.childCount > 0 }
        episodes.getChildAt(0).performClick()
        return awaitScreen<StbTvShowPlayerFragment>().also { it.awaitStream("episode-30111") }
    }

    @Test
    fun tvShowCategoryOpensSubcategoryRowsAndAShowsSeasonsAndEpisodesAnEpisodePlays() {
        val (f, preview) = tvShowPreview()
        assertEquals(listOf("Season 1", "Season 2"), (0 until 2).map { (preview.seasonPagingAdapter!!.get(it) as TvShowSeason).name })
        preview.playFirstEpisode()
        assertEquals(30111, f.viewModel.tvSHowModel.selectedEpisodeItem?.id)
    }

    @Test
    fun anEpisodePlayedToTheEndIsMarkedWatched() {
        val (f, preview) = tvShowPreview()
        val player = preview.playFirstEpisode()
        val episode = f.viewModel.tvSHowModel.selectedEpisodeItem!!
        // Reports 1,200,000 ms of 2,700,000 ms (20 of 45 min) and waits for the position to be
        // saved; the end report, with the finished flag set, must then mark the episode watched.
        player.updatePlayingPositionEvent(1_200_000, 2_700_000, false)
        await("saved position") { episode.latestPosition == 1_200_000L }
        player.updatePlayingPositionEvent(2_700_000, 2_700_000, true)
        await("watched") { episode.watched == true }
    }

    @Test
    fun aFavouriteTvShowIsOnTheHomeFavouritesRowAndItsSeeAllList() {
        val (_, preview) = tvShowPreview()
        // The current page is found through the pager's inner RecyclerView at currentItem.
        val pager = preview.requireView().findViewById<ViewPager2>(R.id.stb_tv_show_preview_pager)!!
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
        page.findViewById<View>(R.id.stb_tv_show_preview_add_to_favorite)!!.performClick()
        // After the click, the favourite button's label switches to the remove text.
        assertEquals(preview.getString(R.string.remove_favorite), page.findViewById<TextView>(R.id.text_fav_btn)!!.text.toString())
        // Show 301 must be the only favourite, both on the home row and in the See All list.
        isOnlyFavourite<StbTvShowListFragment>(301, SourceDataType.TvShowFavoriteType, TvShowAction.UpdateModelAction(GlobalTvShowModelState.LIST(SourceDataType.TvShowFavoriteType), null, null, null, true, null,
            NavigationItems.HOME, false, LAST_ADDED_TV_SHOW_CATEGORY, LAST_ADDED_TV_SHOW_CATEGORY))
    }
}
