/*
 * Drives the TV box's settings screen end to end under Robolectric, with a television-sized, d-pad
 * configuration. Before each test, openSettings signs the demo account in, starts
 * StbSingleActivity, takes the first profile and navigates to settings. The tests then act through
 * the private helpers. They check shown text, stored preferences or which screen the navigation
 * host holds. Each helper idles the main looper after acting, so posted work runs before the next
 * assertion.
 */
package com.tordanor.android.settings_ui

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.descendants
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.leanback.widget.VerticalGridView
import androidx.test.platform.app.InstrumentationRegistry
import com.tordanor.android.StartLauncher
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.login_ui.presentation.stb.StbLoginFragment
import com.tordanor.android.mainscreen_ui.presentation.atb.StbMainFragment
import com.tordanor.android.settings_ui.presentation.stb.StbSettingsFragment
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSession.await
import com.tordanor.android.testing.AppSession.idle
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import com.tordanor.stubs.backend.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** The TV box settings screen of a signed-in user, through the real app: StbSingleActivity, its graph and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
class StbSettingsTest : AppSessionTest() {
    /**
     * Set in openSettings, which JUnit runs before every test, so each test can use it directly.
     */
    private lateinit var activity: StbSingleActivity
    /**
     * A getter, not a stored value: every access builds a new TordanorSharedPreferences over the
     * app context.
     */
    private val prefs get() = TordanorSharedPreferences(AppSession.app)

    @Before
    fun openSettings() {
        // Signing in and creating the manifest's content providers must both happen before the
        // activity is built, because the app reads that state as it starts.
        AppSession.logIn()
        AppSession.providers()
        // setup takes the activity through create, start and resume. windowFocusChanged(true)
        // gives its window focus, which key dispatch through AppSession.press needs.
        activity = Robolectric.buildActivity(StbSingleActivity::class.java).setup().windowFocusChanged(true).get()
        // A returning user takes the first profile, then the menu's settings entry.
        await("profile choice") { activity.findViewById<View>(R.id.stb_login_first_profile_btn)?.isShown == true }
        click(R.id.stb_login_first_profile_btn)
        // Navigation starts only once the home screen is current, so moveTo acts on a settled main
        // screen.
        await("home") { screen() is StbMainFragment }
        activity.moveTo(NavigationItems.SETTINGS, true)
        await("settings") { screen() is StbSettingsFragment }
    }

    /**
     * Null while the host has no primary fragment or that fragment has no view yet, so `screen()
     * is X` stays false during transitions.
     */
    private fun screen(): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragmentSTB)?.childFragmentManager?.primaryNavigationFragment?.takeIf { it.view != null }
    /**
     * Throws NullPointerException when the id is not in the current hierarchy, so call it only
     * after an await has shown the view.
     */
    private fun view(id: Int): View = activity.findViewById(id)!!
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun click(id: Int) { view(id).performClick(); idle() }
    /**
     * Matches ignoring case and throws NoSuchElementException when no descendant matches; for
     * example, "G" finds a key labelled "g".
     */
    private fun ViewGroup.withText(text: String): View = descendants.first { (it as? TextView)?.text?.toString().equals(text, true) }
    /** Clicks the entry at [position] of a settings list, as the remote scrolls to it. */
    private fun pick(grid: Int, position: Int) {
        // The list fragment sits in the settings screen's child fragment manager; the first
        // VerticalGridView under its view is the list itself.
        val list = (screen()!!.childFragmentManager.findFragmentById(grid)!!.requireView() as ViewGroup).descendants.filterIsInstance<VerticalGridView>().first()
        list.selectedPosition = position
        // Measuring and laying the list out by hand at 400×540 creates the view holder for the
        // selected position. Without this layout pass, findViewHolderForAdapterPosition returns
        // null and the `!!` throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 540)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }
    /**
     * Presses the positive button of the dialog Robolectric saw shown last.
     */
    private fun confirm() { (ShadowDialog.getLatestDialog() as android.app.Dialog).findViewById<View>(R.id.stb_custom_dialog_positive_btn)!!.performClick(); idle() }
    /** Types [letters] after the profile name on the box's on-screen keyboard and submits it. */
    private fun typeProfileName(letters: String) {
        click(R.id.stb_profile_name_button)
        val keyboard = view(R.id.atb_keyboard_container) as ViewGroup
        // Each character is clicked as its own key; "Guest" makes five clicks.
        letters.forEach { keyboard.withText(it.toString()).performClick() }
        click(R.id.atb_keyboard_submit_btn)
    }
    private fun name(id: Int) = text(id).lowercase()

    @Test
    fun accountAndDeviceInformationShowTheSignedInAccountAndThisBox() {
        // The account data fills in after the screen opens, so this polls rather than reading
        // once.
        await("account number") { text(R.id.stb_settings_account_information_id_content_view) == "A-1001" }
        assertEquals(AppSession.app.systemProvider.getSerial(), text(R.id.stb_settings_device_information_serial_content_view))
        // What the server answered at login: this box's identifier and the account's package and devices.
        assertEquals(listOf("STB-1", "Premium HD", "1", "12.4.0", "127.0.0.1", "Loopback Broadband"), listOf(
            R.id.stb_settings_device_information_id_content_view, R.id.stb_settings_account_information_package_content_view,
            R.id.stb_settings_account_information_devices_content_view, R.id.stb_settings_device_information_software_content_view,
            R.id.stb_settings_device_information_external_ip_content_view, R.id.stb_settings_device_information_isp_content_view).map { text(it) })
    }

    @Test
    fun networkPanelShowsTheServerAndThatItAnswers() {
        // Down the menu with the remote, through the window, to the Network entry, once the profiles are in the menu.
        await("profiles") { view(R.id.stb_settings_first_profile_button_content_view).isShown }
        // Out of touch mode, DPAD keys move focus between views.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        // Presses DOWN at most 12 times, stopping once the Network entry has focus. If it never
        // does, the await below fails.
        repeat(12) { if (activity.window.currentFocus?.id != R.id.stb_settings_network_button_content_view) AppSession.press(activity, KeyEvent.KEYCODE_DPAD_DOWN) }
        await("network results") { view(R.id.stb_network_diagnostic_status).isShown && text(R.id.stb_network_diagnostic_status) == "The server answers." }
        assertTrue(text(R.id.stb_network_diagnostic_server), text(R.id.stb_network_diagnostic_server).isNotEmpty() && BackendStub.current().baseUrl.contains(text(R.id.stb_network_diagnostic_server)))
        // RIGHT goes to the panel's "Check again", and OK there asks the server again.
        AppSession.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(R.id.stb_network_diagnostic_check_btn, activity.window.currentFocus?.id)
        // The listener is added before OK is pressed, so it records every status change. The await
        // then checks the exact two-step sequence.
        val statuses = mutableListOf<String>()
        (view(R.id.stb_network_diagnostic_status) as TextView).doAfterTextChanged { statuses += it.toString() }
        AppSession.press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        await("checked again") { view(R.id.stb_network_diagnostic_status).isShown && statuses == listOf("Checking the connection to the server…", "The server answers.") }
    }

    @Test
    fun languageAudioSubtitlesAndTimeFormatAreStored() {
        // Positions in the audio list follow this list's order; a language absent from it gives
        // indexOf -1.
        val languages = AppSession.app.systemProvider.getAvailableLanguages()
        pick(R.id.stb_settings_audio_tracks_grid_fragment, languages.indexOf("de"))
        assertEquals("de", prefs.getDefaultAudioLang())
        assertEquals(Locale("de").displayLanguage, text(R.id.stb_settings_audio_btn_value))
        // The subtitle list has one more entry at its start, so positions shift by one: if "fr" is
        // at index 2, position 3 is picked.
        pick(R.id.stb_settings_subs_grid_fragment, 1 + languages.indexOf("fr"))
        assertEquals("fr", prefs.getDefaultSubsTrack())
        pick(R.id.stb_settings_time_format_grid_fragment, 1)
        // The time format is stored as the picked position.
        assertEquals(1, prefs.getTimeFormat())
        assertEquals(AppSession.app.systemProvider.getTimeFormatList(activity)[1], text(R.id.stb_settings_time_format_btn_value))

        // The app's language (this build offers English only) is stored for the recreated activity.
        pick(R.id.stb_settings_app_lang_grid_fragment, 0)
        assertEquals("en", prefs.getStoredLanguage())
    }

    @Test
    fun themePickRepaintsTheBoxAndIsStored() {
        // Read before the pick, so the next assertions can show the repaint.
        val accent = getColorFromAttr(activity, R.attr.custom_theme_accent_color)
        click(R.id.stb_theme_item_calm_sunset)
        assertEquals(AppTheme.ATB_SUNSET_SAPPHIRE_THEME, AppSession.app.themeObservable.getThemeDataForObserve().value)
        assertEquals(AppTheme.ATB_SUNSET_SAPPHIRE_THEME.name, prefs.getStoredAppTheme())
        // A different accent colour shows the activity's theme was reapplied.
        assertNotEquals(accent, getColorFromAttr(activity, R.attr.custom_theme_accent_color))
    }

    @Test
    fun profilesAreCreatedRenamedDeletedAndSwitched() {
        // Waits until the account's profiles have loaded and the second is shown as "Kids".
        await("profiles") { text(R.id.stb_settings_second_profile_button_content_view) == "Kids" }
        click(R.id.stb_settings_create_profile_button_content_view)
        typeProfileName("Guest")
        click(R.id.stb_add_profile_button)
        // name() lowercases, so the check holds whatever case the button displays.
        await("created") { view(R.id.stb_settings_third_profile_button_content_view).isShown && name(R.id.stb_settings_third_profile_button_content_view) == "guest" }

        click(R.id.stb_settings_third_profile_edit_button_content_view)
        // Letters go after the current name, so "guest" plus "s" gives "guests".
        typeProfileName("s")
        click(R.id.stb_add_profile_button)
        await("renamed") { name(R.id.stb_settings_third_profile_button_content_view) == "guests" }

        click(R.id.stb_settings_third_profile_edit_button_content_view)
        click(R.id.stb_delete_profile_button)
        confirm()
        await("deleted") { !view(R.id.stb_settings_third_profile_button_content_view).isShown }

        click(R.id.stb_settings_second_profile_button_content_view)
        // Login stored profile "1", so reading "2" shows the switch was saved.
        await("switched") { prefs.getStoredSettingsData().defaultProfileId == "2" }
    }

    @Test
    fun logoutReturnsToTheLoginScreen() {
        click(R.id.stb_settings_logout_button_content_view)
        // Logging out goes through the same confirmation dialog as deletion.
        confirm()
        await("login screen") { screen() is StbLoginFragment }
    }
}
