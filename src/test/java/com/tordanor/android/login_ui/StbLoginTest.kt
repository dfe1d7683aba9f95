package com.tordanor.android.login_ui

import android.view.View
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import com.tordanor.android.StartLauncher
import com.tordanor.android.base_ui.stb.maskesedittext.MaskedInputLayout
import com.tordanor.android.login_ui.presentation.stb.StbLoginFragment
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainFragment
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSession.await
import com.tordanor.android.testing.AppSession.idle
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import kotlinx.coroutines.Job
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The TV box's login screens as a new user meets them: the real app (StbSingleActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
class StbLoginTest : AppSessionTest() {
    private lateinit var activity: StbSingleActivity

    private fun shown(id: Int): View? = activity.findViewById<View>(id)?.takeIf { it.isShown }
    private fun click(id: Int) {
        await("view $id") { shown(id) != null }
        shown(id)!!.performClick()
        idle()
    }

    /** A new box: the theme, then [user] and [password] sent from the user/password form. */
    private fun logIn(user: String, password: String) {
        AppSession.providers()
        activity = Robolectric.buildActivity(StbSingleActivity::class.java).setup().get()
        click(R.id.stb_login_welcome_light_theme_btn)
        // The theme rebuilds the login screen, which starts the login again; its late answer re-sends the shown state and
        // can replace an answer sent in the same main-looper turn, so the form is ready once that start is answered.
        await("login screen rebuilt") {
            activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragmentSTB)!!.childFragmentManager.fragments
                .filterIsInstance<StbLoginFragment>().all { it.getViewModel().viewModelScope.coroutineContext[Job]!!.children.none() }
        }
        click(R.id.stb_login_select_credential_usr_psw_btn)
        await("user/password form") { shown(R.id.stb_login_setup_username) != null }
        // What the box's on-screen keyboard types into the two fields.
        (shown(R.id.stb_login_setup_username) as MaskedInputLayout).setText(user)
        (shown(R.id.stb_login_setup_password) as MaskedInputLayout).setText(password)
        click(R.id.stb_login_setup_submit_btn)
    }

    @Test
    fun themeThenUserAndPasswordThenAProfileReachHome() {
        logIn("demo", "demo1234")
        click(R.id.stb_login_first_profile_btn)
        await("home") {
            activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragmentSTB)?.childFragmentManager?.primaryNavigationFragment is StbMainFragment
        }
    }

    @Test
    fun aSecurityCodeIsAskedAgainUntilTheRightOne() {
        logIn("secure", "secure1234")
        await("security code form") { shown(R.id.stb_login_security_code) != null }
        (shown(R.id.stb_login_security_code) as MaskedInputLayout).setText("1111")
        click(R.id.stb_login_security_submit_btn)
        await("asked again") { activity.findViewById<TextView>(R.id.stb_login_security_error_tv).text.startsWith("Security code is not valid") }
        (shown(R.id.stb_login_security_code) as MaskedInputLayout).setText("4321")
        click(R.id.stb_login_security_submit_btn)
        await("profile choice") { shown(R.id.stb_login_first_profile_btn) != null }
    }
}
