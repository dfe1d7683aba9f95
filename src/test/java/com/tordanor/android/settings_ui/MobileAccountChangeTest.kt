/*
 * Changes the password and then the username through the phone's account screen, and proves both
 * changes by logging in with the new values through a separate ApiGetImpl. It first submits a
 * wrong old password and waits for the app's own error message. It then retypes only the old
 * password, so the new password and its confirmation carry over. Each change is taken as done once
 * its form layout is no longer visible.
 */
package com.tordanor.android.settings_ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.getServerUrl
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSession.await
import com.tordanor.android.testing.AppSessionTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Password and username changes from the phone's account screen (own class: they change the account the other tests sign in with). */
@RunWith(RobolectricTestRunner::class)
class MobileAccountChangeTest : AppSessionTest() {
    @Test
    fun wrongOldPasswordShowsTheAppsMessageThenPasswordAndUsernameChange() {
        // Reuses the settings path from MobileSettingsTest: sign in, pick the first profile, wait
        // for home, then open settings.
        val activity = MobileSettingsTest.openPhoneSettings()
        val app = AppSession.app
        // Throws if the view is missing, instead of returning null.
        fun view(id: Int): View = activity.findViewById(id)!!
        view(R.id.mobile_settings_account_information_card_view).performClick()
        await("account screen") { activity.findViewById<View>(R.id.mobile_settings_change_password_card_view)?.isShown == true }
        fun type(id: Int, text: String) = (view(id) as EditText).setText(text)

        view(R.id.mobile_settings_change_password_card_view).performClick()
        type(R.id.mob_change_password_old_psw, "not-my-password")
        type(R.id.mob_change_password_psw, "brand-new-1")
        type(R.id.mob_change_password_confirm, "brand-new-1")
        view(R.id.mob_change_password_submit_btn).performClick()
        // The error text must match the app's string resource exactly, not merely be non-empty.
        await("wrong old password") { (view(R.id.change_password_error_text_view) as TextView).text.toString() == activity.getString(R.string.error_WG0083) }

        // The new-password and confirmation fields keep "brand-new-1" from the first try.
        type(R.id.mob_change_password_old_psw, "demo1234")
        view(R.id.mob_change_password_submit_btn).performClick()
        await("password changed") { view(R.id.mobile_settings_account_info_fragment_change_password_layout).visibility != View.VISIBLE }

        view(R.id.mobile_settings_change_username_card_view).performClick()
        type(R.id.mob_change_username, "demo2")
        view(R.id.mob_change_username_submit_btn).performClick()
        await("username changed") { view(R.id.mobile_settings_account_info_fragment_change_username_layout).visibility != View.VISIBLE }
        val api = ApiGetImpl(app, getServerUrl(), app.announcementsProcessing, app.systemProvider)
        // A successful login with the new username and password shows the backend stored both
        // changes.
        assertEquals(RequestStatus.SUCCESS, runBlocking { api.login(null, null, null, "demo2", "brand-new-1", null, "test", null, null, "android", null) }.requestStatus)
    }
}
