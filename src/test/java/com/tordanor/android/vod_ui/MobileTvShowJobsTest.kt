package com.tordanor.android.vod_ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_show.TvShow
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.getServerUrl
import com.tordanor.android.testing.AppSession
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.TvShowSort
import com.tordanor.android.vod_core.tv_show.entity.FEATURED_CAROUSELS_TV_SHOW_CATEGORY_ID
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodFragment
import com.tordanor.android.vod_ui.presentation.mobile.common.adapters.MobileVodParentPagingAdapter
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesMainFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowCategoryContentFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowListFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowMainFragment
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowPreviewFragment
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** TV-show jobs on the phone (bottom bar -> VOD -> TV-shows tab): the real app, its Dagger graph and router, and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MobileTvShowJobsTest {
    @After
    fun close() = AppSession.close()

    companion object {
        @BeforeClass @JvmStatic fun backend() { AppSession.backend() }
    }

    private val activity by lazy {
        AppSession.providers()
        // The home page has loaded the featured carousels, which enables them on the module pages.
        TordanorSharedPreferences(AppSession.app).saveFeaturesOnModuleAvailables(true, true, true)
        Robolectric.buildActivity(MobileSingleActivity::class.java).setup().get().also {
            await("login screen") { screen(it) != null }
            AppSession.logIn()
        }
    }

    private fun screen(host: MobileSingleActivity = activity): Fragment? =
        host.supportFragmentManager.findFragmentById(com.tordanor.android.ui_mobile.R.id.nav_host_fragment_mobile)?.childFragmentManager?.primaryNavigationFragment

    private inline fun <reified F : Fragment> awaitScreen(): F {
        await(F::class.java.simpleName) { (screen() as? F)?.view != null }
        return screen() as F
    }

    /** AppSession.await with more patience: the backend and the paging run on their own threads. */
    private fun await(what: String, done: () -> Boolean) {
        repeat(2) { if (runCatching { AppSession.await(what, done) }.isSuccess) return }
        AppSession.await(what, done)
    }

    /** Home once loaded, its maintenance run over (the run clears the TV-show data), then VOD -> the TV-shows tab's rows. */
    private fun tvShowRows(): RecyclerView {
        activity.moveTo(activity.firstNavigationItem, false)
        await("home loaded") { !activity.isMaintenanceInProgress() && screen()?.view?.findViewById<View>(com.tordanor.android.mainscreen_ui.R.id.mobile_main_progress_bar)?.isShown == false }
        activity.findViewById<View>(com.tordanor.android.ui_mobile.R.id.mobile_navigation_vod_view).performClick()
        val vod = awaitScreen<MobileVodFragment>()
        // The movies tab opens first; its category load, cut short by leaving the tab, turns into an error screen, so the user waits for its rows.
        await("movies tab") { vod.childFragmentManager.fragments.any { it is MobileMoviesMainFragment && (it.view?.findViewById<RecyclerView>(R.id.mobile_movies_main_recycler)?.childCount ?: 0) > 0 } }
        vod.requireView().findViewById<View>(R.id.mob_vod_tv_show_tab).performClick()
        await("TV-shows tab") { vod.childFragmentManager.fragments.any { it is MobileTvShowMainFragment && it.view != null } }
        val rows = vod.childFragmentManager.fragments.filterIsInstance<MobileTvShowMainFragment>().single().requireView().findViewById<RecyclerView>(R.id.mobile_tv_show_main_recycler)!!
        await("TV-show rows") { rows.isShown && rows.childCount > 0 && rows.parents().size == 4 }
        return rows
    }

    private fun RecyclerView.parents() = (adapter as MobileVodParentPagingAdapter).parents

    /** The row of [category], once it shows items. */
    private fun RecyclerView.row(category: Int): MobileVodParentPagingAdapter.ViewHolder {
        val position = parents().indexOfFirst { it.category.id == category }
        await("row $category") {
            val row = findViewHolderForAdapterPosition(position) as? MobileVodParentPagingAdapter.ViewHolder
            if (row == null) scrollBy(0, 50)
            (row?.recyclerView?.childCount ?: 0) > 0
        }
        return findViewHolderForAdapterPosition(position) as MobileVodParentPagingAdapter.ViewHolder
    }

    @Test
    fun tvShowsTabShowsCategoryRowsWithTheFeaturedCarousel() {
        val parents = tvShowRows().parents()
        assertEquals(listOf(FEATURED_CAROUSELS_TV_SHOW_CATEGORY_ID, 0, 21, 22), parents.map { it.category.id })
        await("featured shows") { parents[0].children != null }
        assertEquals(listOf(301, 302), parents[0].children!!.map { it.id })
    }

    /** A frame: Robolectric draws none, and the preview's MotionLayout moves (and on its start state's end loads the seasons) only when drawn. */
    private val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))

    /** A finger's swipe up over the view. */
    private fun View.swipeUp() {
        val start = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 300f, MotionEvent.ACTION_MOVE to 200f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 50f)
            .forEachIndexed { i, (action, y) -> dispatchTouchEvent(MotionEvent.obtain(start, start + 10L * i, action, 100f, y, 0)) }
    }

    /** Taps [show] and awaits its preview's seasons; a swipe up raises the lists over the poster (this screen leaves the episodes no room below it). */
    private fun preview(show: View): MobileTvShowPreviewFragment {
        show.performClick()
        val preview = awaitScreen<MobileTvShowPreviewFragment>()
        val scene = preview.requireView().findViewById<View>(R.id.mobile_tv_show_preview_content_container_view)
        await("seasons") { scene.draw(frame); preview.seasonAdapter?.itemCount == 2 }
        scene.findViewById<View>(R.id.mobile_tv_show_poster).swipeUp()
        await("episodes") { scene.draw(frame); (preview.episodeRecycle?.childCount ?: 0) > 0 }
        return preview
    }

    @Test
    fun subcategoryRowsAndListLeadToAShowsSeasonsWhoseEpisodesPlay() {
        // A row shows its See All from 5 shows (36 on the subcategory page); the stand-in's rows hold fewer, so the taps go to the hidden buttons.
        tvShowRows().row(21).seeAll.performClick()
        val rows = awaitScreen<MobileTvShowCategoryContentFragment>().requireView().findViewById<RecyclerView>(R.id.mobile_tv_show_category_content_recycler)!!
        await("subcategory rows") { rows.isShown && rows.childCount > 0 }
        assertEquals(listOf(23, 21), rows.parents().map { it.category.id })
        rows.row(23).seeAll.performClick()
        val list = awaitScreen<MobileTvShowListFragment>().requireView().findViewById<RecyclerView>(R.id.mobile_tv_show_list_fragment_recycle)!!
        await("Crime list") { list.isShown && list.childCount == 1 }
        val preview = preview(list.getChildAt(0))
        assertEquals("Harbor Police", preview.viewModel.tvSHowModel.selectedTvShowItem?.name)
        assertEquals(listOf("Season 1", "Season 2"), preview.seasonAdapter!!.items!!.map { it.name })
        assertEquals(listOf("The Pier", "Night Shift", "Low Tide"), preview.episodeAdapter!!.items!!.map { it.name })
        val seasons = preview.requireView().findViewById<RecyclerView>(R.id.mob_tv_show_preview_season_recycle)!!
        await("season row") { seasons.childCount == 2 }
        seasons.getChildAt(1).performClick()
        await("season 2 episodes") { preview.episodeAdapter?.items?.map { it.name } == listOf("New Captain", "Storm Warning") && preview.episodeRecycle!!.childCount > 0 }
        preview.episodeRecycle!!.getChildAt(0).performClick()
        val media = preview.childFragmentManager.findFragmentByTag("MEDIA_STB") as StbMediaFragment
        await("episode stream") { media.tordanorVideo?.getUrl()?.endsWith("episode-30121.m3u8") == true }
    }

    @Test
    fun previewFavouriteButtonListsTheShowAmongFavourites() {
        val preview = preview(tvShowRows().row(FEATURED_CAROUSELS_TV_SHOW_CATEGORY_ID).recyclerView.getChildAt(0))
        preview.requireView().findViewById<View>(R.id.mob_tv_show_preview_play_favorite_button).performClick()
        assertTrue(preview.viewModel.tvSHowModel.selectedTvShowItem!!.isFavorite)
        val api = ApiGetImpl(AppSession.app, getServerUrl(), AppSession.app.announcementsProcessing, AppSession.app.systemProvider)
        val favourites = TvShowRequestModel(10, 0, "", TvShowSort("sortOrder", "asc"), isOnlyFavorite = true)
        await("favourite saved") { runBlocking { api.getTvShows(favourites) }.data?.content?.map(TvShow::id) == listOf(301) }
    }
}
