/*
 * Starts the phone activity at a fixed portrait size and follows which fragment the nav host shows
 * as primary. One test checks that the start screen is login. The other signs in and then visits
 * each of the six bottom-bar tabs. On each tab it checks that back offers an exit dialog and that
 * answering no keeps the screen. awaitScreen is how every step checks the screen.
 */
package com.tordanor.android.ui_mobile

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.tordanor.android.catchup_ui.presentation.mobile.channels.MobileCatchupFragment
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgFragment
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryFragment
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginFragment
import com.tordanor.android.mainscreen_ui.presentation.mobile.MobileMainFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsFragment
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvMainFragment
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodFragment
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w411dp-h891dp-port-xxhdpi")
class MobileSingleActivityTest : AppSessionTest() {
    @Before
    fun host() = AppSession.providers()

    /**
     * Lazy, so the activity is built only on first use, after host() has set up the providers.
     */
    private val activity by lazy { Robolectric.buildActivity(MobileSingleActivity::class.java).setup().get() }

    /**
     * The nav host's primary navigation fragment is the screen currently shown, or null before the
     * first one appears.
     */
    private fun screen(): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile)?.childFragmentManager?.primaryNavigationFragment

    private inline fun <reified F : Fragment> awaitScreen() = awaitScreen(F::class.java)
    private fun awaitScreen(shown: Class<out Fragment>) {
        // A timed-out await is swallowed, so the assertion below can report which screen is shown
        // instead. Any other exception, including one with a null message, is rethrown.
        val e = runCatching { AppSession.await(shown.simpleName) { shown.isInstance(screen()) } }.exceptionOrNull()
        if (e != null && e.message?.startsWith("timed out") != true) throw e
        assertTrue("${shown.simpleName} not shown but ${screen()}", shown.isInstance(screen()))
    }

    @Test
    fun phoneStartShowsTheLoginScreen() {
        awaitScreen<MobileLoginFragment>()
    }

    @Test
    fun afterLoginTheBottomBarReachesEveryScreenAndBackOffersTheExit() {
        awaitScreen<MobileLoginFragment>()
        AppSession.logIn()
        activity.moveTo(activity.firstNavigationItem, false) // as the login screen does on success
        awaitScreen<MobileMainFragment>()
        // Each of the six tabs is expected to be visible, to open its screen, and to keep it after
        // the exit dialog is declined.
        listOf(
            R.id.mobile_navigation_tv_view to MobileTvMainFragment::class.java,
            R.id.mobile_navigation_vod_view to MobileVodFragment::class.java,
            R.id.mobile_navigation_epg_view to MobileEpgFragment::class.java,
            R.id.mobile_navigation_catchup_view to MobileCatchupFragment::class.java,
            R.id.mobile_navigation_library_view to MobileLibraryFragment::class.java,
            R.id.mobile_navigation_settings_view to MobileSettingsFragment::class.java,
        ).forEach { (tab, screen) ->
            assertTrue(screen.simpleName, activity.findViewById<android.view.View>(tab).isShown)
            activity.findViewById<android.view.View>(tab).performClick()
            awaitScreen(screen)
            // A tab screen leaves back to the activity: it asks whether to exit, and "no" stays on the screen.
            activity.onBackPressed()
            AppSession.idle()
            // The cast fails the test if the latest dialog is not an AlertDialog.
            val exit = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(exit.isShowing)
            exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            AppSession.idle()
            // Declining must close the dialog and leave the same tab's screen in front.
            assertTrue(!exit.isShowing && screen.isInstance(screen()))
        }
    }
}
