package com.tordanor.android.login_ui

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.login_ui.LoginTestApp.Companion.await
import com.tordanor.android.login_ui.LoginTestApp.Companion.graph
import com.tordanor.android.login_ui.LoginTestApp.Companion.idle
import com.tordanor.android.login_ui.LoginTestApp.Companion.settings
import com.tordanor.android.login_ui.LoginTestApp.Companion.show
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginChooseProfileFragment
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The phone login screens as a new user meets them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginTestApp::class)
class MobileLoginTest {
    private lateinit var host: LoginTestApp.Host
    private lateinit var screen: MobileLoginFragment

    @Before
    fun start() {
        LoginTestApp.start()
        host = Robolectric.buildActivity(LoginTestApp.Host::class.java)
            .also { it.get().setTheme(R.style.MobileDarkDefaultTheme) }.setup().get()
    }

    private fun view(id: Int): View = screen.requireView().findViewById(id)
    private fun visible(id: Int) = view(id).isShown
    private fun click(id: Int) { view(id).performClick(); idle() }
    private fun type(id: Int, text: String) { (view(id) as EditText).setText(text); idle() }

    private val mailbox get() = graph.backend.mailbox

    /** Confirms the info dialog the screen shows (account created, reset code sent). */
    private fun confirmDialog() {
        await("dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(R.id.mobile_in_app_dialog_button).performClick()
        idle()
    }

    /** A phone starts at the choice of credentials. */
    private fun openCredentialChoice() {
        screen = host.show(MobileLoginFragment())
        await("credential choice") { visible(R.id.mob_login_select_credential_type_group) }
    }

    /** From the start to the user/password form. */
    private fun openUserPasswordForm() {
        openCredentialChoice()
        click(R.id.mob_login_select_credential_usr_psw_btn)
        await("user/password form") { visible(R.id.mob_login_setup_group) && visible(R.id.mob_login_setup_username_input) }
    }

    @Test
    fun userAndPasswordLoginThenAProfileReachesHome() {
        openUserPasswordForm()
        type(R.id.mob_login_setup_username, "demo")
        type(R.id.mob_login_setup_password, "demo1234")
        click(R.id.mob_login_setup_submit_btn)
        // The account has two profiles, so the choice screen opens.
        await("profile choice") { NavigationItems.LOGIN_CHOOSE_PROFILE in host.moves }

        val choose = host.show(MobileLoginChooseProfileFragment())
        await("profiles") { choose.requireView().findViewById<TextView>(R.id.first_profile_name_view).text == "Demo" }
        assertEquals("Kids", choose.requireView().findViewById<TextView>(R.id.second_profile_name_view).text)
        choose.requireView().findViewById<View>(R.id.mobile_login_first_profile_btn).performClick()
        await("home") { NavigationItems.HOME in host.moves }
    }

    @Test
    fun anEmptyFieldAndAWrongPasswordShowTheirMessages() {
        openUserPasswordForm()
        type(R.id.mob_login_setup_password, "demo1234")
        click(R.id.mob_login_setup_submit_btn)
        val error = view(R.id.mob_login_setup_error_tv) as TextView
        await("empty-name message") { visible(R.id.mob_login_setup_error_tv) }
        assertEquals(screen.getString(R.string.login_not_valid_username_message), error.text.toString())

        type(R.id.mob_login_setup_username, "demo")
        type(R.id.mob_login_setup_password, "wrong-password")
        click(R.id.mob_login_setup_submit_btn)
        await("wrong-password message") { error.text.toString() != screen.getString(R.string.login_not_valid_username_message) }
        assertEquals(true, visible(R.id.mob_login_setup_group))
    }

    @Test
    fun providerIdLoginOnAProviderBuild() {
        settings["isNoraGo"] = true
        screen = host.show(MobileLoginFragment())
        await("provider id form") { visible(R.id.mob_login_setup_group) && visible(R.id.mob_login_setup_pid_input) }
        type(R.id.mob_login_setup_pid, "PID-1001")
        click(R.id.mob_login_setup_submit_btn)
        await("profile choice") { NavigationItems.LOGIN_CHOOSE_PROFILE in host.moves }
    }

    @Test
    fun registerConfirmTheMailedCodeAndAskForANewOne() {
        // The device's ids, as an earlier login attempt stores them; the finished registration assigns the device.
        kotlinx.coroutines.runBlocking { graph.repository.saveLoginSystemData(graph.loginSystemProvider.getLoginSystemData()) }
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

        val first = mailbox.getValue("new@example.com")
        click(R.id.mob_login_verify_account_request_code_btn)
        await("a new code") { mailbox["new@example.com"] != first }
        type(R.id.mob_login_verify_account_code, mailbox.getValue("new@example.com"))
        click(R.id.mob_login_verify_account_submit_btn)
        // The new account logs in on this device, accepts the terms and takes its only profile.
        await("terms") { visible(R.id.mob_login_toa_group) }
        click(R.id.mob_login_toa_submit_btn)
        await("home") { NavigationItems.HOME in host.moves }
    }

    @Test
    fun forgotPasswordSetsANewOneThatLogsIn() {
        openUserPasswordForm()
        click(R.id.mob_login_setup_forgot_hint_click)
        await("reset form") { visible(R.id.mob_login_reset_password_group) }
        type(R.id.mob_login_reset_password_begin_email, "demo@example.com")
        click(R.id.mob_login_reset_password_begin_submit_btn)
        await("mailed code") { mailbox["demo@example.com"] != null }
        confirmDialog()
        await("code form") { visible(R.id.mob_login_verify_account_group) }
        type(R.id.mob_login_verify_account_code, mailbox.getValue("demo@example.com"))
        click(R.id.mob_login_verify_account_submit_btn)
        await("new password form") { visible(R.id.mob_login_change_password_group) }
        type(R.id.mob_login_change_password_psw, "fresh-pass1")
        type(R.id.mob_login_change_password_confirm, "fresh-pass1")
        click(R.id.mob_login_change_password_submit_btn)
        await("credential choice") { visible(R.id.mob_login_select_credential_type_group) }
        click(R.id.mob_login_select_credential_usr_psw_btn)

        type(R.id.mob_login_setup_username, "demo")
        type(R.id.mob_login_setup_password, "fresh-pass1")
        click(R.id.mob_login_setup_submit_btn)
        await("profile choice") { NavigationItems.LOGIN_CHOOSE_PROFILE in host.moves }
    }

    @Test
    fun termsAreAcceptedBeforeHome() {
        openUserPasswordForm()
        type(R.id.mob_login_setup_username, "family")
        type(R.id.mob_login_setup_password, "family1234")
        click(R.id.mob_login_setup_submit_btn)
        await("terms") { visible(R.id.mob_login_toa_group) }
        assertEquals("Terms of use", (view(R.id.mob_login_toa_subject) as TextView).text.toString())
        click(R.id.mob_login_toa_submit_btn)
        // The account's only profile is taken at once.
        await("home") { NavigationItems.HOME in host.moves }
    }
}
