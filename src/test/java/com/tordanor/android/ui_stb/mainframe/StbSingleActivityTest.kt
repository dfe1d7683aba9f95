/*
 * Starts the real StbSingleActivity against BackendStub on a TV-sized screen with touch mode off,
 * and reads which fragment the navigation host shows as its primary navigation fragment. Time
 * moves only when idle advances the main looper, in 100 ms steps with short real sleeps in between
 * for work on other threads. One test checks that the splash gives way to the login screen. The
 * other logs in through the UI, then walks every side-menu item, checking each screen and what
 * back does from the menu. The backend starts once for the class, and AppSession.close runs after
 * each test.
 */
package com.tordanor.android.ui_stb.mainframe

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.tordanor.android.StartLauncher
import com.tordanor.android.apps.StbAppsFragment
import com.tordanor.android.base_ui.stb.maskesedittext.MaskedInputLayout
import com.tordanor.android.catchup_ui.presentation.stb.StbCatchupFragment
import com.tordanor.android.epg_ui.presentation.stb.StbEpgFragment
import com.tordanor.android.library_ui.presentation.stb.StbLibraryFragment
import com.tordanor.android.login_ui.presentation.stb.StbLoginFragment
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainFragment
import com.tordanor.android.settings_ui.presentation.stb.StbSettingsFragment
import com.tordanor.android.testing.AppSession
import com.tordanor.android.tv_ui.presentation.stb.StbTvMainFragment
import com.tordanor.android.ui_stb.R
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesMainFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowMainFragment
import com.tordanor.stubs.backend.BackendStub
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
class StbSingleActivityTest {
    @After
    fun close() = AppSession.close()

    companion object {
        // Started once for the whole class, so every test logs in against the same backend.
        @BeforeClass
        @JvmStatic
        fun backend() {
            BackendStub.start()
        }
    }

    /** A TV box has no touch screen: focus moves as with a D-pad. */
    @Before
    fun dpad() = InstrumentationRegistry.getInstrumentation().setInTouchMode(false)

    private val activity by lazy { Robolectric.buildActivity(StbSingleActivity::class.java).setup().get() }

    /**
     * Each step runs main-looper tasks due within the next 100 ms of Robolectric time, then sleeps
     * 20 ms of real time so background threads can post results; the default 30 steps cover 3 s of
     * looper time.
     */
    private fun idle(steps: Int = 30) = repeat(steps) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    /**
     * The primary navigation fragment of the nav host's child manager is the current destination;
     * the !! throws if the host fragment is missing.
     */
    private fun screen(): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragmentSTB)!!.childFragmentManager.primaryNavigationFragment

    /**
     * Clicks only a view that exists and is shown, and returns whether it clicked, so the login
     * steps can pass over screens that did not appear.
     */
    private fun click(id: Int): Boolean = activity.findViewById<View>(id)?.takeIf { it.isShown }?.performClick() != null

    /**
     * Walks the login screens in order: theme choice, the PID when that field shows, username and
     * password, then the first profile. The last two steps idle 60 steps, twice the default.
     */
    private fun logIn() {
        idle()
        click(R.id.stb_login_welcome_light_theme_btn); idle()
        // The PID screen does not appear in every start, so it is filled in only when shown.
        if (activity.findViewById<View>(R.id.stb_login_setup_pid)?.isShown == true) {
            activity.findViewById<MaskedInputLayout>(R.id.stb_login_setup_pid).setText("PID-1001")
            click(R.id.stb_login_setup_submit_btn); idle()
        }
        click(R.id.stb_login_select_credential_usr_psw_btn); idle()
        activity.findViewById<MaskedInputLayout>(R.id.stb_login_setup_username).setText("demo")
        activity.findViewById<MaskedInputLayout>(R.id.stb_login_setup_password).setText("demo1234")
        click(R.id.stb_login_setup_submit_btn); idle(60)
        click(R.id.stb_login_first_profile_btn); idle(60)
    }

    @Test
    fun startShowsTheSplashThenTheLoginScreen() {
        // Read before any idling, while the splash is still up.
        val splash = activity.findViewById<View>(R.id.stb_splash_screen_layout)
        assertEquals(View.VISIBLE, splash.visibility)
        idle()
        assertEquals(View.GONE, splash.visibility)
        assertTrue(screen() is StbLoginFragment)
    }

    /**
     * Calls the activity's onKeyUp directly rather than dispatching through the window, so views
     * never see the key.
     */
    private fun key(code: Int) = activity.onKeyUp(code, KeyEvent(KeyEvent.ACTION_UP, code))

    @Test
    fun afterLoginTheSideMenuReachesEveryScreenAndBackReturns() {
        logIn()
        assertTrue("${screen()}", screen() is StbMainFragment)
        listOf(
            R.id.stb_navigation_tv_view to StbTvMainFragment::class.java,
            R.id.stb_navigation_epg_view to StbEpgFragment::class.java,
            R.id.stb_navigation_catchup_view to StbCatchupFragment::class.java,
            R.id.stb_navigation_vod_view to StbMoviesMainFragment::class.java,
            R.id.stb_navigation_tv_shows_view to StbTvShowMainFragment::class.java,
            R.id.stb_navigation_ndvr_view to StbLibraryFragment::class.java,
            R.id.stb_navigation_apps_view to StbAppsFragment::class.java,
            R.id.stb_navigation_settings_view to StbSettingsFragment::class.java,
            R.id.stb_navigation_home_view to StbMainFragment::class.java,
        ).forEach { (item, shown) ->
            val menu = activity.findViewById<View>(item)
            // Every menu item must be visible on the current screen before it is clicked.
            assertTrue(shown.simpleName, menu.isShown)
            menu.performClick(); idle()
            assertTrue("${shown.simpleName}: ${screen()}", shown.isInstance(screen()))
            // Back from the menu asks whether to exit (dismissing it stays), a screen holding the focus keeps back to itself,
            // and the EPG goes to the library.
            menu.requestFocus()
            // Back is pressed while the menu item holds focus.
            key(KeyEvent.KEYCODE_BACK); idle()
            // Only a dialog that is still showing is dismissed, so one left over from an earlier
            // item is ignored.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.dismiss(); idle()
            val back = if (shown == StbEpgFragment::class.java) StbLibraryFragment::class.java else shown
            assertTrue("${shown.simpleName}: ${screen()}", back.isInstance(screen()))
        }
    }
}
