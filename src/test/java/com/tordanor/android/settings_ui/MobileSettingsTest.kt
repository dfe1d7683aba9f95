package com.tordanor.android.settings_ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.login_ui.LoginTestApp
import com.tordanor.android.login_ui.LoginTestApp.Companion.await
import com.tordanor.android.login_ui.LoginTestApp.Companion.graph
import com.tordanor.android.login_ui.LoginTestApp.Companion.idle
import com.tordanor.android.login_ui.LoginTestApp.Companion.routerCalls
import com.tordanor.android.login_ui.LoginTestApp.Companion.settings
import com.tordanor.android.login_ui.LoginTestApp.Companion.show
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsAccountInformationFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsDeviceInformationFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsGlobalSettingsFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsThemesFragment
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsCreateProfileFragment
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsEditProfileFragment
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsProfilesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The phone settings screens of a logged-in user, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginTestApp::class)
class MobileSettingsTest {
    private lateinit var host: LoginTestApp.Host

    @Before
    fun start() {
        LoginTestApp.start("isPasswordChangeEnable" to true)
        graph.logIn()
        host = Robolectric.buildActivity(LoginTestApp.Host::class.java)
            .also { it.get().setTheme(R.style.MobileDarkDefaultTheme) }.setup().get()
    }

    private fun Fragment.view(id: Int): View = requireView().findViewById(id)
    private fun Fragment.text(id: Int) = (view(id) as TextView).text.toString()
    private fun Fragment.click(id: Int) { view(id).performClick(); idle() }
    private fun Fragment.type(id: Int, text: String) { (view(id) as EditText).setText(text); idle() }
    private fun RecyclerView.clickItem(position: Int) { findViewHolderForAdapterPosition(position)!!.itemView.performClick(); idle() }
    private fun latestAlert() = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog




    @Test
    fun passwordAndUsernameChange() {
        val screen = host.show(MobileSettingsAccountInformationFragment())
        screen.click(R.id.mobile_settings_change_password_card_view)
        screen.type(R.id.mob_change_password_old_psw, "not-my-password")
        screen.type(R.id.mob_change_password_psw, "brand-new-1")
        screen.type(R.id.mob_change_password_confirm, "brand-new-1")
        screen.click(R.id.mob_change_password_submit_btn)
        await("wrong old password") { screen.text(R.id.change_password_error_text_view) == screen.getString(R.string.error_WG0083) }

        screen.type(R.id.mob_change_password_old_psw, "demo1234")
        screen.click(R.id.mob_change_password_submit_btn)
        await("password changed") { screen.view(R.id.mobile_settings_account_info_fragment_change_password_layout).visibility != View.VISIBLE }
        assertEquals(com.tordanor.android.base_core.domain.RequestStatus.SUCCESS, kotlinx.coroutines.runBlocking {
            graph.api.login(null, null, null, "demo", "brand-new-1", null, "test", null, null, "android", null)
        }.requestStatus)
    }


}
