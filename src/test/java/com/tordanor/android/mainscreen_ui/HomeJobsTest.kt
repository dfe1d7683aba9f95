/*
 * Checks the home screen a returning user reaches, once on a phone and once on a TV box. Each test
 * logs in and sets up providers through AppSession before it builds the real single activity. It
 * then taps the first profile and waits until the nav host's primary fragment is the home
 * fragment. The phone test then taps the featured-TV row item and waits for the player. The TV
 * test waits for at least two rows and selects the second.
 */
package com.tordanor.android.mainscreen_ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.StartLauncher
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainFragment
import com.tordanor.android.mainscreen_ui.presentation.mobile.MobileMainFragment
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSession.await
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvPlayerFragment
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The home screen's rows come from the backend stand-in; a row item opens its screen. The real app, a returning user. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : AppSessionTest() {
    @Test
    fun phoneHomeShowsTheRowsAndAFeaturedChannelOpensThePlayer() {
        // Login and providers are set before the activity is built, so it starts already signed in
        // and shows the profile choice.
        AppSession.logIn()
        AppSession.providers()
        val activity = Robolectric.buildActivity(MobileSingleActivity::class.java).setup().get()
        // The chain returns null while the nav host or its primary fragment is missing, so awaits
        // can poll it before navigation settles.
        fun screen() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile)?.childFragmentManager?.primaryNavigationFragment
        await("profile choice") { activity.findViewById<View>(R.id.mobile_login_first_profile_btn)?.isShown == true }
        activity.findViewById<View>(R.id.mobile_login_first_profile_btn)!!.performClick()
        await("home") { screen() is MobileMainFragment }

        val rows = activity.findViewById<RecyclerView>(R.id.mobile_main_rows_recycler)!!
        // The row is picked by its source data type, not by its position in the list.
        AppSession.tapHomeRow(rows, SourceDataType.FeaturedTvType)
        await("player") { screen() is MobileTvPlayerFragment }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
    fun tvHomeShowsOneRowPerTabAndATabSwitchesRows() {
        AppSession.logIn()
        AppSession.providers()
        val activity = Robolectric.buildActivity(StbSingleActivity::class.java).setup().get()
        fun screen() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragmentSTB)?.childFragmentManager?.primaryNavigationFragment
        await("profile choice") { activity.findViewById<View>(R.id.stb_login_first_profile_btn)?.isShown == true }
        activity.findViewById<View>(R.id.stb_login_first_profile_btn)!!.performClick()
        await("home") { screen() is StbMainFragment }

        val home = screen() as StbMainFragment
        // selectRow(1) needs a second row; a missing fragment or adapter counts as zero rows, so
        // the wait keeps polling instead of failing.
        await("rows") { (home.listRowsFragment?.adapter?.size() ?: 0) >= 2 }
        home.selectRow(1)
        // Runs the main-looper work the selection posted before its position is read.
        AppSession.idle()
        assertEquals(1, home.listRowsFragment!!.selectedPosition)
    }
}
