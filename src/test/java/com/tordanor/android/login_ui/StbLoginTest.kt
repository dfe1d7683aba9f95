package com.tordanor.android.login_ui

import android.view.View
import com.tordanor.android.StartLauncher
import com.tordanor.android.base_ui.stb.maskesedittext.MaskedInputLayout
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainFragment
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSession.await
import com.tordanor.android.testing.AppSession.idle
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The TV box's login screens as a new user meets them: the real app (StbSingleActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
class StbLoginTest : AppSessionTest() {
    @Test
    fun themeThenUserAndPasswordThenAProfileReachHome() {
        AppSession.providers()
        val activity = Robolectric.buildActivity(StbSingleActivity::class.java).setup().get()
        fun shown(id: Int): View? = activity.findViewById<View>(id)?.takeIf { it.isShown }
        fun click(id: Int) {
            await("view $id") { shown(id) != null }
            shown(id)!!.performClick()
            idle()
        }
        click(R.id.stb_login_welcome_light_theme_btn)
        click(R.id.stb_login_select_credential_usr_psw_btn)
        await("user/password form") { shown(R.id.stb_login_setup_username) != null }
        // What the box's on-screen keyboard types into the two fields.
        (shown(R.id.stb_login_setup_username) as MaskedInputLayout).setText("demo")
        (shown(R.id.stb_login_setup_password) as MaskedInputLayout).setText("demo1234")
        click(R.id.stb_login_setup_submit_btn)
        click(R.id.stb_login_first_profile_btn)
        await("home") {
            activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragmentSTB)?.childFragmentManager?.primaryNavigationFragment is StbMainFragment
        }
    }
}
