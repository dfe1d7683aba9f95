package com.tordanor.android.vod_ui

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.testing.AppSession
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodFragment
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodSearchFragment
import com.tordanor.android.vod_ui.presentation.mobile.common.adapters.MobileVodParentPagingAdapter
import com.tordanor.android.vod_core.movies.entity.FEATURED_CAROUSELS_MOVIES_CATEGORY_ID
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesMainFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Movie and TV-show jobs on the phone: the real app, its Dagger graph and the backend stand-in, reached through the bottom bar. */
@RunWith(RobolectricTestRunner::class)
class VodJobsTest {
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

    /** Home, as the login screen leaves it, once loaded (its requests cut short turn into an error screen), then the bottom bar's VOD tab. */
    private fun vod(): MobileVodFragment {
        activity.moveTo(activity.firstNavigationItem, false)
        await("home") { screen() !is com.tordanor.android.login_ui.presentation.mobile.MobileLoginFragment && activity.findViewById<View>(com.tordanor.android.ui_mobile.R.id.mobile_navigation_vod_view)?.isShown == true }
        await("home loaded") { !activity.isMaintenanceInProgress() && screen()?.view?.findViewById<View>(com.tordanor.android.mainscreen_ui.R.id.mobile_main_progress_bar)?.isShown == false }
        activity.findViewById<View>(com.tordanor.android.ui_mobile.R.id.mobile_navigation_vod_view).performClick()
        return awaitScreen<MobileVodFragment>()
    }

    /** The movies tab's category rows, once loaded. */
    private fun movieRows(): RecyclerView {
        val vod = vod()
        await("movies tab") { vod.childFragmentManager.fragments.any { it is MobileMoviesMainFragment && it.view != null } }
        val rows = vod.childFragmentManager.fragments.filterIsInstance<MobileMoviesMainFragment>().single().requireView().findViewById<RecyclerView>(R.id.mobile_movies_main_recycler)!!
        await("movie rows") { rows.childCount > 0 && (rows.adapter as MobileVodParentPagingAdapter).parents.size >= 4 }
        return rows
    }

    @Test
    fun vodPageShowsMovieCategoryRowsWithTheFeaturedCarousel() {
        val categories = (movieRows().adapter as MobileVodParentPagingAdapter).parents.map { it.category.id }
        assertEquals(FEATURED_CAROUSELS_MOVIES_CATEGORY_ID, categories.first())
        assertTrue(categories.toString(), categories.containsAll(listOf(11, 12, 13)))
    }

    /** The VOD page's tab, once the app's maintenance run has ended (the page sets up its tabs only then). */
    private inline fun <reified F : Fragment> MobileVodFragment.tab(id: Int): View {
        await("maintenance") { !this@VodJobsTest.activity.isMaintenanceInProgress() }
        requireView().findViewById<View>(id).performClick()
        await(F::class.java.simpleName) { childFragmentManager.fragments.any { it is F && it.view != null } }
        return childFragmentManager.fragments.filterIsInstance<F>().single().requireView()
    }

    @Test
    fun searchFindsMoviesAndTvShowsByName() {
        val search = vod().tab<MobileVodSearchFragment>(R.id.mob_vod_search_tab)
        search.findViewById<EditText>(R.id.custom_search_view_edit_field)!!.apply { setText("harbor") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val grid = search.findViewById<RecyclerView>(R.id.mob_vod_search_recycle)!!
        await("results") { grid.isShown && grid.childCount == 2 }
        assertEquals(listOf("Harbor Police", "Iron Harbor"), (0 until 2).map { grid.getChildAt(it).findViewById<TextView>(R.id.mob_vod_search_under_item_name_view).text.toString() })
    }
}
