package com.tordanor.android.vod_ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.StartLauncher
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.testing.AppSession
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesMainFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.StbMoviesPlayerFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowMainFragment
import com.tordanor.media_ui.presentation.stb.StbBasePlayerFragment
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Movie and TV-show jobs on the TV box: the real app, its Dagger graph and router, and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
class StbVodJobsTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { AppSession.backend() }
    }

    private val activity by lazy {
        AppSession.providers()
        // The home page has loaded the featured carousels, which enables them on the module pages.
        TordanorSharedPreferences(AppSession.app).saveFeaturesOnModuleAvailables(true, true, true)
        Robolectric.buildActivity(StbSingleActivity::class.java).setup().get().also {
            await("login screen") { screen(it) != null }
            AppSession.logIn()
        }
    }

    private fun screen(host: StbSingleActivity = activity): Fragment? =
        host.supportFragmentManager.findFragmentById(com.tordanor.android.ui_stb.R.id.nav_host_fragmentSTB)?.childFragmentManager?.primaryNavigationFragment

    /** The screen the router shows, once its view is up. */
    private inline fun <reified F : Fragment> awaitScreen(): F {
        await(F::class.java.simpleName) { (screen() as? F)?.view != null }
        return screen() as F
    }

    /** AppSession.await with more patience: the backend and the paging run on their own threads. */
    private fun await(what: String, done: () -> Boolean) {
        repeat(2) { if (runCatching { AppSession.await(what, done) }.isSuccess) return }
        AppSession.await(what, done)
    }

    private fun StbBasePlayerFragment<*>.awaitStream(name: String) {
        val media = childFragmentManager.findFragmentByTag("MEDIA_STB") as StbMediaFragment
        await("stream $name") { media.tordanorVideo?.getUrl()?.endsWith("$name.m3u8") == true }
    }

    private fun moviesMain(): StbMoviesMainFragment {
        activity.moveTo(NavigationItems.MOVIE_MAIN, false)
        return awaitScreen<StbMoviesMainFragment>().also { f ->
            await("movie categories") { f.requireView().findViewById<RecyclerView>(R.id.stb_movies_main_categories)!!.childCount > 1 }
        }
    }

    @Test
    fun moviesMainPageShowsCategoriesAndTheFeaturedCarouselWhosePlayButtonPlaysTheMovie() {
        val f = moviesMain()
        assertEquals(listOf("FEATURED_CAROUSELS_MOVIES", "Last Added", "Action", "Comedy", "Drama"), f.viewModel.linkCategoryListLiveData().value!!.map { it.name })
        val featured = f.requireView().findViewById<RecyclerView>(R.id.stb_movies_main_featured)!!
        await("featured carousel") { featured.isShown && featured.adapter?.itemCount == 3 && featured.childCount > 0 }
        featured.getChildAt(0).findViewById<View>(R.id.stb_last_added_tv_show_play_button)!!.performClick()
        awaitScreen<StbMoviesPlayerFragment>().awaitStream("movie-202")
    }

    @Test
    fun tvShowsMainPageShowsCategoriesAndTheFeaturedCarousel() {
        activity.moveTo(NavigationItems.TV_SHOW, false)
        val f = awaitScreen<StbTvShowMainFragment>()
        val categories = f.requireView().findViewById<RecyclerView>(R.id.stb_tv_show_main_categories)!!
        await("TV-show categories") { categories.childCount > 1 }
        assertEquals(listOf("Series", "Documentary"), f.viewModel.linkCategoryListLiveData().value!!.map { it.name }.filter { it in listOf("Series", "Documentary") })
        val featured = f.requireView().findViewById<RecyclerView>(R.id.stb_tv_show_main_featured)!!
        await("featured carousel") { featured.isShown && featured.adapter?.itemCount == 2 }
    }
}
