package com.tordanor.android.ui_mobile

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.tordanor.android.catchup_ui.presentation.mobile.channels.MobileCatchupFragment
import com.tordanor.android.epg_ui.presentation.mobile.MobileEpgFragment
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryFragment
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginFragment
import com.tordanor.android.mainscreen_ui.presentation.mobile.MobileMainFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsFragment
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvMainFragment
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodFragment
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
@Config(sdk = [35], qualifiers = "w411dp-h891dp-port-xxhdpi")
class MobileSingleActivityTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            BackendStub.start()
        }
    }

    private val activity by lazy { Robolectric.buildActivity(MobileSingleActivity::class.java).setup().get() }

    private fun idle(steps: Int = 30) = repeat(steps) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }

    private fun screen(): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile)!!.childFragmentManager.primaryNavigationFragment

    private fun click(id: Int): Boolean = activity.findViewById<View>(id)?.takeIf { it.isShown }?.performClick() != null

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Signs in as a new user would: theme, credential type, user and password, then the first profile. */
    private fun logIn() {
        idle()
        click(R.id.mob_login_welcome_light_theme_btn); idle()
        if (activity.findViewById<View>(R.id.mob_login_setup_pid)?.isShown == true) {
            type(R.id.mob_login_setup_pid, "PID-1001"); click(R.id.mob_login_setup_submit_btn); idle()
        }
        click(R.id.mob_login_select_credential_usr_psw_btn); idle()
        type(R.id.mob_login_setup_username, "demo")
        type(R.id.mob_login_setup_password, "demo1234")
        click(R.id.mob_login_setup_submit_btn); idle(60)
        click(R.id.mobile_login_first_profile_btn); idle(60)
    }

    @Test
    fun startShowsTheLoginScreen() {
        idle()
        assertTrue(screen() is MobileLoginFragment)
    }

    @Test
    fun afterLoginTheBottomBarReachesEveryFeatureAndBackReturns() {
        logIn()
        assertTrue("home after login, was ${screen()}", screen() is MobileMainFragment)

        listOf(
            R.id.mobile_navigation_vod_view to MobileVodFragment::class.java,
            R.id.mobile_navigation_tv_view to MobileTvMainFragment::class.java,
            R.id.mobile_navigation_catchup_view to MobileCatchupFragment::class.java,
            R.id.mobile_navigation_epg_view to MobileEpgFragment::class.java,
            R.id.mobile_navigation_library_view to MobileLibraryFragment::class.java,
            R.id.mobile_navigation_settings_view to MobileSettingsFragment::class.java,
            R.id.mobile_navigation_home_view to MobileMainFragment::class.java
        ).forEach { (item, expected) ->
            assertTrue(click(item))
            idle()
            assertEquals(expected, screen()?.javaClass)
        }

        assertTrue(click(R.id.mobile_navigation_settings_view)); idle()
        activity.onBackPressed(); idle()
        assertEquals(MobileMainFragment::class.java, screen()?.javaClass)
    }
}
