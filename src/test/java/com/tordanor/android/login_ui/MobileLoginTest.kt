/*
 * Drives MobileSingleActivity under Robolectric against BackendStub, clicking and typing into the
 * real login views and waiting on what the current navigation screen shows. The companion's
 * helpers are extension functions on the activity, so MobileLoginResetPasswordTest reuses them
 * with its own activity. screen returns the navigation host's primary fragment once it has a view,
 * and each click or type calls idle before returning. The provider-id test instead builds
 * LoginTestApp's Host and shows MobileLoginFragment in it directly. The backend accounts demo,
 * secure and family each lead down a different path: profile choice, security code and terms.
 */
package com.tordanor.android.login_ui

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.facebook.login.LoginManager
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginChooseProfileFragment
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginFragment
import com.tordanor.android.mainscreen_ui.presentation.mobile.MobileMainFragment
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSession.await
import com.tordanor.android.testing.AppSession.idle
import com.tordanor.android.testing.AppSession.show
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.stubs.backend.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The phone login screens as a new user meets them: the real app (MobileSingleActivity) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MobileLoginTest : AppSessionTest() {
    companion object {
        /** The phone screen the activity's navigation shows now, and its views. */
        /** A new user starts the app. */
        fun start(): MobileSingleActivity {
            AppSession.providers()
            // setup takes the activity through create, start and resume before the test touches
            // it.
            return Robolectric.buildActivity(MobileSingleActivity::class.java).setup().get().also { idle() }
        }
        /**
         * Returns null while the current fragment has no view yet, so waits treat a screen still
         * being created as not shown.
         */
        fun MobileSingleActivity.screen(): Fragment? =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile)?.childFragmentManager?.primaryNavigationFragment?.takeIf { it.view != null }
        /**
         * Fails through !! when there is no screen or no view with that id; wait with visible
         * first.
         */
        fun MobileSingleActivity.view(id: Int): View = screen()!!.requireView().findViewById(id)!!
        /**
         * isShown also requires every ancestor to be visible, so a view inside a hidden group
         * reads false.
         */
        fun MobileSingleActivity.visible(id: Int) = screen()?.view?.findViewById<View>(id)?.isShown == true
        fun MobileSingleActivity.click(id: Int) { view(id).performClick(); idle() }
        fun MobileSingleActivity.type(id: Int, text: String) { (view(id) as EditText).setText(text); idle() }
        /**
         * Read from the current backend each time it is accessed; nothing is cached here.
         */
        val mailbox: Map<String, String> get() = BackendStub.current().mailbox

        /** Confirms the info dialog the screen shows (account created, reset code sent). */
        fun confirmDialog() {
            // Waits until the newest dialog is showing, then presses its button and idles.
            await("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
            (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.mobile_in_app_dialog_button)!!.performClick()
            idle()
        }

        /** A phone starts at the choice of credentials; this goes on to the user/password form. */
        fun MobileSingleActivity.openUserPasswordForm() {
            // The same check as openCredentialChoice in the test class, so the form can be opened
            // from either place.
            await("credential choice") { screen() is MobileLoginFragment && visible(R.id.mob_login_select_credential_type_group) }
            click(R.id.mob_login_select_credential_usr_psw_btn)
            await("user/password form") { visible(R.id.mob_login_setup_group) && visible(R.id.mob_login_setup_username_input) }
        }
    }

    /**
     * Built on first use, so the provider-id test, which never touches it, does not launch
     * MobileSingleActivity.
     */
    private val activity: MobileSingleActivity by lazy { start() }

    private fun view(id: Int) = activity.view(id)
    private fun visible(id: Int) = activity.visible(id)
    private fun click(id: Int) = activity.click(id)
    private fun type(id: Int, text: String) = activity.type(id, text)
    private fun openUserPasswordForm() = activity.openUserPasswordForm()
    /**
     * Fills and submits the user/password form; the caller waits for whatever screen should
     * follow.
     */
    private fun logInWith(user: String, password: String) {
        openUserPasswordForm()
        type(R.id.mob_login_setup_username, user)
        type(R.id.mob_login_setup_password, password)
        click(R.id.mob_login_setup_submit_btn)
    }
    private fun openCredentialChoice() = await("credential choice") { activity.screen() is MobileLoginFragment && visible(R.id.mob_login_select_credential_type_group) }

    @Test
    fun userAndPasswordLoginThenAProfileReachesHome() {
        logInWith("demo", "demo1234")
        // The account has two profiles, so the choice screen opens.
        await("profiles") { activity.screen() is MobileLoginChooseProfileFragment && (view(R.id.first_profile_name_view) as TextView).text == "Demo" }
        // Profiles appear in the order the backend lists them: Demo first, Kids second.
        assertEquals("Kids", (view(R.id.second_profile_name_view) as TextView).text)
        click(R.id.mobile_login_first_profile_btn)
        await("home") { activity.screen() is MobileMainFragment }
    }

    @Test
    fun anEmptyFieldAndAWrongPasswordShowTheirMessages() {
        openUserPasswordForm()
        type(R.id.mob_login_setup_password, "demo1234")
        click(R.id.mob_login_setup_submit_btn)
        // Looked up once and kept; the later wait compares this same view's text, so the form must
        // stay on screen.
        val error = view(R.id.mob_login_setup_error_tv) as TextView
        await("empty-name message") { visible(R.id.mob_login_setup_error_tv) }
        assertEquals(activity.getString(R.string.login_not_valid_username_message), error.text.toString())

        type(R.id.mob_login_setup_username, "demo")
        type(R.id.mob_login_setup_password, "wrong-password")
        click(R.id.mob_login_setup_submit_btn)
        // Waits only for the text to differ from the empty-name message, then checks that the form
        // itself is still showing.
        await("wrong-password message") { error.text.toString() != activity.getString(R.string.login_not_valid_username_message) }
        assertEquals(true, visible(R.id.mob_login_setup_group))
    }

    /** This build is not a provider build: the stand-in host answers isNoraGo. */
    @Test
    @Config(application = LoginTestApp::class)
    fun providerIdLoginOnAProviderBuild() {
        // isNoraGo reaches the screen through settings, which LoginTestApp's fakes look up by
        // method name.
        LoginTestApp.start("isNoraGo" to true)
        // The theme is set before setup, so the views inflate with it.
        val host = Robolectric.buildActivity(LoginTestApp.Host::class.java)
            .also { it.get().setTheme(R.style.MobileDarkDefaultTheme) }.setup().get()
        val screen = host.show(MobileLoginFragment())
        fun view(id: Int): View = screen.requireView().findViewById(id)!!
        await("provider id form") { view(R.id.mob_login_setup_group).isShown && view(R.id.mob_login_setup_pid_input).isShown }
        (view(R.id.mob_login_setup_pid) as EditText).setText("PID-1001")
        view(R.id.mob_login_setup_submit_btn).performClick()
        // Host records navigation instead of opening screens, so success is seen in moves rather
        // than on screen.
        await("profile choice") { com.tordanor.android.base_core.domain.NavigationItems.LOGIN_CHOOSE_PROFILE in host.moves }
    }

    @Test
    fun registerConfirmTheMailedCodeAfterAWrongOneAndAskForANewOne() {
        openCredentialChoice()
        click(R.id.mob_login_select_credential_create_account)
        await("registration form") { visible(R.id.mob_login_select_create_account_group) }
        type(R.id.mob_login_create_account_email, "new@example.com")
        type(R.id.mob_login_create_account_username, "newbie")
        type(R.id.mob_login_create_account_password, "newpass1")
        type(R.id.mob_login_create_account_password_confirm, "newpass1")
        click(R.id.mob_login_create_account_submit_btn)
        await("mailed code") { mailbox["new@example.com"] != null }
        confirmDialog()
        await("code form") { visible(R.id.mob_login_verify_account_group) }

        // The first code is kept so the resend can be recognised as a changed value; the wrong
        // code is typed only after the new one has arrived.
        val first = mailbox.getValue("new@example.com")
        click(R.id.mob_login_verify_account_request_code_btn)
        await("a new code") { mailbox["new@example.com"] != first }
        // A wrong code gets the form's own message; the form stays for the right one.
        type(R.id.mob_login_verify_account_code, "000000")
        click(R.id.mob_login_verify_account_submit_btn)
        // The form shows the message from the error_WG0063 string resource.
        await("wrong-code message") { (view(R.id.verify_account_error_text_view) as TextView).text.toString() == activity.getString(R.string.error_WG0063) }
        type(R.id.mob_login_verify_account_code, mailbox.getValue("new@example.com"))
        click(R.id.mob_login_verify_account_submit_btn)
        // The new account logs in on this device, accepts the terms and takes its only profile.
        await("terms") { visible(R.id.mob_login_toa_group) }
        click(R.id.mob_login_toa_submit_btn)
        await("home") { activity.screen() is MobileMainFragment }
    }

    /** The sign-in stand-in hands out the token that tordanor.facebook.token names, as the Facebook app would. */
    @Test
    fun facebookLoginReachesTheProfilesAndHome() {
        // Set before the click and cleared in finally, together with a LoginManager logout, so
        // neither the token nor the session carries over to later tests.
        System.setProperty("tordanor.facebook.token", "fb-demo-token")
        try {
            openCredentialChoice()
            click(R.id.mobile_login_facebook_button)
            await("profiles") { activity.screen() is MobileLoginChooseProfileFragment && (view(R.id.first_profile_name_view) as TextView).text == "Demo" }
            click(R.id.mobile_login_first_profile_btn)
            await("home") { activity.screen() is MobileMainFragment }
        } finally {
            System.clearProperty("tordanor.facebook.token")
            LoginManager.getInstance().logOut()
        }
    }

    @Test
    fun aSecurityCodeIsAskedAgainUntilTheRightOne() {
        // The secure account asks for a security code: 1111 is refused with a message while the
        // form stays, and 4321 is accepted.
        logInWith("secure", "secure1234")
        await("security code form") { visible(R.id.mob_login_security_group) }
        type(R.id.mob_login_security_code, "1111")
        click(R.id.mob_login_security_submit_btn)
        await("asked again") { (view(R.id.mob_login_security_error_tv) as TextView).text.startsWith("Security code is not valid") }
        assertEquals(true, visible(R.id.mob_login_security_group))
        type(R.id.mob_login_security_code, "4321")
        click(R.id.mob_login_security_submit_btn)
        await("profiles") { activity.screen() is MobileLoginChooseProfileFragment }
    }

    @Test
    fun termsAreAcceptedBeforeHome() {
        // The family account must accept the terms before the app goes on.
        logInWith("family", "family1234")
        await("terms") { visible(R.id.mob_login_toa_group) }
        assertEquals("Terms of use", (view(R.id.mob_login_toa_subject) as TextView).text.toString())
        click(R.id.mob_login_toa_submit_btn)
        // The account's only profile is taken at once.
        await("home") { activity.screen() is MobileMainFragment }
    }
}
