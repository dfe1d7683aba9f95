/*
 * Walks the phone's reset-password path in the full app against BackendStub: ask for a code for an
 * e-mail address, read that code from the backend's mailbox, confirm the info dialog, enter the
 * code, set a new password, then log in with it. Reaching profile choice after that login shows
 * the backend accepted the new password.
 */
package com.tordanor.android.login_ui

import com.tordanor.android.login_ui.MobileLoginTest.Companion.click
import com.tordanor.android.login_ui.MobileLoginTest.Companion.confirmDialog
import com.tordanor.android.login_ui.MobileLoginTest.Companion.mailbox
import com.tordanor.android.login_ui.MobileLoginTest.Companion.openUserPasswordForm
import com.tordanor.android.login_ui.MobileLoginTest.Companion.screen
import com.tordanor.android.login_ui.MobileLoginTest.Companion.type
import com.tordanor.android.login_ui.MobileLoginTest.Companion.visible
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginChooseProfileFragment
import com.tordanor.android.testing.AppSession.await
import com.tordanor.android.testing.AppSessionTest
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The phone's forgotten-password path (own class: it changes the password the other login tests use). */
@RunWith(RobolectricTestRunner::class)
class MobileLoginResetPasswordTest : AppSessionTest() {
    @Test
    fun forgotPasswordSetsANewOneThatLogsIn() = with(MobileLoginTest.start()) {
        openUserPasswordForm()
        click(R.id.mob_login_setup_forgot_hint_click)
        await("reset form") { visible(R.id.mob_login_reset_password_group) }
        type(R.id.mob_login_reset_password_begin_email, "demo@example.com")
        click(R.id.mob_login_reset_password_begin_submit_btn)
        // The code shows up in the mailbox keyed by address; waiting for it first means the dialog
        // confirmed next follows the sent code.
        await("mailed code") { mailbox["demo@example.com"] != null }
        confirmDialog()
        await("code form") { visible(R.id.mob_login_verify_account_group) }
        // getValue cannot throw here, because the earlier wait already found an entry for this
        // address.
        type(R.id.mob_login_verify_account_code, mailbox.getValue("demo@example.com"))
        click(R.id.mob_login_verify_account_submit_btn)
        await("new password form") { visible(R.id.mob_login_change_password_group) }
        type(R.id.mob_login_change_password_psw, "fresh-pass1")
        type(R.id.mob_login_change_password_confirm, "fresh-pass1")
        click(R.id.mob_login_change_password_submit_btn)
        // After the change the flow returns to the credential choice instead of logging in, so the
        // user/password form is opened again by hand.
        await("credential choice") { visible(R.id.mob_login_select_credential_type_group) }
        click(R.id.mob_login_select_credential_usr_psw_btn)

        type(R.id.mob_login_setup_username, "demo")
        type(R.id.mob_login_setup_password, "fresh-pass1")
        click(R.id.mob_login_setup_submit_btn)
        await("profile choice") { screen() is MobileLoginChooseProfileFragment }
    }
}
