package com.tordanor.android.ui_stb.mainframe

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.tordanor.android.StartLauncher
import com.tordanor.android.apps.StbAppsFragment
import com.tordanor.android.catchup_ui.presentation.stb.StbCatchupFragment
import com.tordanor.android.epg_ui.presentation.stb.StbEpgFragment
import com.tordanor.android.library_ui.presentation.stb.StbLibraryFragment
import com.tordanor.android.login_ui.presentation.stb.StbLoginFragment
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainFragment
import com.tordanor.android.settings_ui.presentation.stb.StbSettingsFragment
import com.tordanor.android.tv_ui.presentation.stb.StbTvMainFragment
import com.tordanor.android.ui_stb.R
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesMainFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowMainFragment
import com.tordanor.stubs.backend.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
class StbSingleActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            BackendStub.start()
        }
    }

    private val activity by lazy { Robolectric.buildActivity(StbSingleActivity::class.java).setup().get() }

    private fun idle(steps: Int = 30) = repeat(steps) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    private fun screen(): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragmentSTB)!!.childFragmentManager.primaryNavigationFragment

    private fun click(id: Int): Boolean = activity.findViewById<View>(id)?.takeIf { it.isShown }?.performClick() != null

    private fun logIn() {
        idle()
        click(R.id.stb_login_welcome_light_theme_btn); idle()
        if (activity.findViewById<View>(R.id.stb_login_setup_pid)?.isShown == true) {
            activity.findViewById<TextView>(R.id.stb_login_setup_pid).text = "PID-1001"
            click(R.id.stb_login_setup_submit_btn); idle()
        }
        click(R.id.stb_login_select_credential_usr_psw_btn); idle()
        activity.findViewById<TextView>(R.id.stb_login_setup_username).text = "demo"
        activity.findViewById<TextView>(R.id.stb_login_setup_password).text = "demo1234"
        click(R.id.stb_login_setup_submit_btn); idle(60)
        click(R.id.stb_login_first_profile_btn); idle(60)
    }

    @Test
    fun startShowsTheSplashThenTheLoginScreen() {
        val splash = activity.findViewById<View>(R.id.stb_splash_screen_layout)
        assertEquals(View.VISIBLE, splash.visibility)
        idle()
        assertEquals(View.GONE, splash.visibility)
        assertTrue(screen() is StbLoginFragment)
    }

}
