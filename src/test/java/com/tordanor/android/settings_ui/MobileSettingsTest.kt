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
    fun accountAndDeviceInformation() {
        val account = host.show(MobileSettingsAccountInformationFragment())
        await("account") { account.text(R.id.mobile_settings_account_information_id_header_view).isNotEmpty() }
        assertEquals("A-1001", account.text(R.id.mobile_settings_account_information_id_header_view))
        val device = host.show(MobileSettingsDeviceInformationFragment())
        assertEquals("SN-TEST-1", device.text(R.id.mobile_settings_device_information_serial_content_view))
        assertEquals("02:00:00:00:00:01", device.text(R.id.mobile_settings_device_information_mac_content_view))
    }

    @Test
    fun tracksTimeFormatLanguageAndPlayer() {
        val screen = host.show(MobileSettingsGlobalSettingsFragment())
        val list = screen.view(R.id.mobile_settings_global_recycler) as RecyclerView
        val presenter = graph.settingsPresenter

        screen.click(R.id.mobile_setting_system_audio_tracks_header_closed)
        list.clickItem(1)
        assertEquals(presenter.getAudioList()[1], presenter.getDefaultAudioLang())
        screen.click(R.id.mobile_settings_global_settings_fragment_back_button)

        screen.click(R.id.mobile_setting_system_subs_tracks_header_closed)
        list.clickItem(1)
        assertEquals(presenter.getSubsList()[1], presenter.getDefaultSubsTrack())
        screen.click(R.id.mobile_settings_global_settings_fragment_back_button)

        screen.click(R.id.mobile_setting_system_time_format_header_closed)
        list.clickItem(1)
        assertEquals(1, presenter.getTimeFormat())
        screen.click(R.id.mobile_settings_global_settings_fragment_back_button)

        screen.click(R.id.mobile_setting_system_app_langs_header_closed)
        list.clickItem(0)
        assertEquals("changeLanguage", routerCalls.last())
        screen.click(R.id.mobile_settings_global_settings_fragment_back_button)

        val used = presenter.isDeviceDefaultPlayerUsed()
        screen.view(R.id.mobile_settings_global_settings_default_player_switcher).performClick()
        assertEquals(!used, presenter.isDeviceDefaultPlayerUsed())
    }

    @Test
    fun aThemeRepaintsTheScreenAndIsKept() {
        val screen = host.show(MobileSettingsThemesFragment())
        val before = screen.requireView()
        screen.click(R.id.mobile_settings_light_theme_container_view)
        val theme = (host.application as AppTordanor).getThemeObservable()
        assertEquals(AppTheme.MOBILE_LIGHT_DEFAULT_THEME, theme.getThemeDataForObserve().value)
        assertNotSame(before, screen.requireView())
        assertEquals(AppTheme.MOBILE_LIGHT_DEFAULT_THEME, graph.settingsPresenter.getDefaultAppTheme())
    }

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

    @Test
    fun profilesAreCreatedEditedSwitchedAndDeleted() {
        val list = host.show(MobileSettingsProfilesFragment())
        val profiles = list.view(R.id.mobile_settings_profile_list) as RecyclerView
        await("profiles") { profiles.adapter?.itemCount == 2 }

        list.click(R.id.mobile_settings_create_profile_button)
        assertEquals(NavigationItems.SETTINGS_CREATE_PROFILE, host.moves.last())
        val create = host.show(MobileSettingsCreateProfileFragment())
        create.type(R.id.mobile_create_profile_edit_name_view, "Guest")
        create.click(R.id.mobile_create_profile_submit_button)
        await("created") { host.moves.last() == NavigationItems.SETTINGS_PROFILE }

        val again = host.show(MobileSettingsProfilesFragment())
        val rows = again.view(R.id.mobile_settings_profile_list) as RecyclerView
        await("three profiles") { rows.adapter?.itemCount == 3 }
        rows.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.mobile_settings_edit_profile).performClick()
        assertEquals(NavigationItems.SETTINGS_EDIT_PROFILE, host.moves.last())
        val args = host.lastArgs
        val edit = host.show(MobileSettingsEditProfileFragment().apply { arguments = args })
        edit.type(R.id.mobile_create_profile_edit_name_view, "Visitor")
        edit.click(R.id.mobile_create_profile_submit_button)
        await("renamed") { host.moves.last() == NavigationItems.SETTINGS_PROFILE }

        val last = host.show(MobileSettingsProfilesFragment())
        val lastRows = last.view(R.id.mobile_settings_profile_list) as RecyclerView
        await("renamed row") {
            lastRows.findViewHolderForAdapterPosition(2)?.itemView
                ?.findViewById<TextView>(R.id.mobile_settings_list_profile_name_content_view)?.text == "Visitor"
        }
        lastRows.clickItem(1)
        await("switched") { graph.settingsPresenter.getDefaultProfileId() == "2" }
        lastRows.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.mobile_settings_delete_profile).performClick()
        idle()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await("deleted") { lastRows.adapter?.itemCount == 2 }
    }

    @Test
    fun logOutReturnsToLogin() {
        val screen = host.show(MobileSettingsFragment())
        screen.click(R.id.mobile_settings_logout_button)
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await("logged out") { "logoutAndClearAll" in routerCalls }
    }
}
