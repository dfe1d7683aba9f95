/*
 * Exercises the phone settings of a returning user through the real MobileSingleActivity. The
 * companion's openPhoneSettings() signs in, picks the first profile, waits for home to finish
 * loading and opens the settings tab; @Before runs it for each test, and MobileAccountChangeTest
 * reuses it. Helpers reach views only through the nav host's primary fragment once that fragment
 * has a view. They run the main looper after each input, and they lay out lists by hand, so rows
 * exist before they are found or tapped. Checks read both the screen and the stored preferences.
 */
package com.tordanor.android.settings_ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.descendants
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginChooseProfileFragment
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginFragment
import com.tordanor.android.mainscreen_ui.presentation.mobile.MobileMainFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsAccountInformationFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsDeviceInformationFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsGlobalSettingsFragment
import com.tordanor.android.settings_ui.presentation.mobile.MobileSettingsThemesFragment
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsCreateProfileFragment
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsEditProfileFragment
import com.tordanor.android.settings_ui.presentation.mobile.profiles.MobileSettingsProfilesFragment
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.testing.AppSession.await
import com.tordanor.android.testing.AppSession.idle
import com.tordanor.android.ui_mobile.MobileSingleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The phone settings of a signed-in user, through the real app: MobileSingleActivity, its graph and the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class MobileSettingsTest : AppSessionTest() {
    /**
     * Kept in the companion so other test classes can open settings the same way.
     */
    companion object {
        /** A returning user: the app starts, the user takes the first profile, then the settings tab. */
        fun openPhoneSettings(): MobileSingleActivity {
            AppSession.logIn()
            AppSession.providers()
            val activity = Robolectric.buildActivity(MobileSingleActivity::class.java).setup().get()
            fun screen() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile)?.childFragmentManager?.primaryNavigationFragment
            // Both conditions are needed: the profile-choice fragment is current, and its button
            // is shown.
            await("profile choice") { screen() is MobileLoginChooseProfileFragment && activity.findViewById<View>(R.id.mobile_login_first_profile_btn)?.isShown == true }
            activity.findViewById<View>(R.id.mobile_login_first_profile_btn)!!.performClick()
            // The user waits for home and the data update after login: a logout cuts those requests short, which ends on the error screen.
            await("home loaded") {
                screen() is MobileMainFragment && !activity.isMaintenanceInProgress() &&
                    screen()?.view?.findViewById<View>(com.tordanor.android.mainscreen_ui.R.id.mobile_main_progress_bar)?.isShown == false
            }
            // The bottom navigation's settings entry is on the activity, not inside the current
            // fragment.
            activity.findViewById<View>(R.id.mobile_navigation_settings_view)!!.performClick()
            await("settings") { (screen() as? MobileSettingsFragment)?.view != null }
            return activity
        }
    }

    private lateinit var activity: MobileSingleActivity
    /**
     * A new wrapper over AppSession.app is created on every access.
     */
    private val prefs get() = TordanorSharedPreferences(AppSession.app)

    @Before
    fun openSettings() {
        activity = openPhoneSettings()
    }

    /**
     * A fragment without a view counts as no screen, so "screen() is F" waits for the view as well
     * as the navigation.
     */
    private fun screen(): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile)?.childFragmentManager?.primaryNavigationFragment?.takeIf { it.view != null }
    /**
     * Throws when there is no screen or the id is missing; lookups stay inside the current
     * fragment's view.
     */
    private fun view(id: Int): View = screen()!!.requireView().findViewById(id)!!
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * The looper is run after each click, so posted navigation and saves finish before the next
     * step.
     */
    private fun click(id: Int) { view(id).performClick(); idle() }
    private fun type(id: Int, text: String) { (view(id) as EditText).setText(text); idle() }
    /**
     * Being reified lets the wait test the fragment type and use its class name as the wait's
     * label.
     */
    private inline fun <reified F : Fragment> open(id: Int): F {
        click(id)
        await(F::class.java.simpleName) { screen() is F }
        return screen() as F
    }
    /**
     * Measuring with spec 0 (unspecified) and laying out at 1080×1920 makes the list attach and
     * bind rows, so childCount counts visible rows.
     */
    private fun list(id: Int) = (view(id) as RecyclerView).also { it.measure(0, 0); it.layout(0, 0, 1080, 1920) }
    /**
     * Takes the first attached row that has a TextView with exactly this text; throws
     * NoSuchElementException if no row matches.
     */
    private fun RecyclerView.row(text: String): View = (0 until childCount).map { getChildAt(it) }
        .first { row -> (row as android.view.ViewGroup).descendants.any { (it as? TextView)?.text?.toString() == text } }

    @Test
    fun accountAndDeviceInformationShowTheSignedInAccountAndThisDevice() {
        open<MobileSettingsAccountInformationFragment>(R.id.mobile_settings_account_information_card_view)
        await("account number") { text(R.id.mobile_settings_account_information_id_header_view) == "A-1001" }

        click(R.id.mobile_settings_account_info_fragment_back_button)
        await("settings") { screen() is MobileSettingsFragment }
        open<MobileSettingsDeviceInformationFragment>(R.id.mobile_settings_device_information_card_view)
        assertEquals(AppSession.app.systemProvider.getSerial(), text(R.id.mobile_settings_device_information_serial_content_view))
    }

    /** Taps the list entry at [position], as the user scrolls to it. */
    private fun pick(position: Int) {
        val list = view(R.id.mobile_settings_global_recycler) as RecyclerView
        // Scrolling and then measuring and laying out binds the holder at the position; without
        // the layout, findViewHolderForAdapterPosition returns null and the !! fails.
        list.scrollToPosition(position)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    @Test
    fun globalSettingsStoreAudioSubtitlesTimeFormatAndLanguage() {
        open<MobileSettingsGlobalSettingsFragment>(R.id.mobile_settings_global_settings_card_view)
        val languages = AppSession.app.systemProvider.getAvailableLanguages()
        click(R.id.mobile_setting_system_audio_tracks_header_closed)
        // Audio list positions follow the order of getAvailableLanguages(); if "de" were missing,
        // indexOf gives -1 and pick fails at the !!.
        pick(languages.indexOf("de"))
        assertEquals("de", prefs.getDefaultAudioLang())
        assertEquals(java.util.Locale("de").displayLanguage, text(R.id.mobile_setting_system_audio_tracks_header_value))
        click(R.id.mobile_settings_global_settings_fragment_back_button)

        click(R.id.mobile_setting_system_subs_tracks_header_closed)
        // The subtitle list has one entry ahead of the languages, so a language at index k sits at
        // position k + 1.
        pick(1 + languages.indexOf("fr"))
        assertEquals("fr", prefs.getDefaultSubsTrack())
        click(R.id.mobile_settings_global_settings_fragment_back_button)

        click(R.id.mobile_setting_system_time_format_header_closed)
        // Position 1 of the time-format list is stored as 1, and the header must show entry 1 of
        // getTimeFormatList.
        pick(1)
        assertEquals(1, prefs.getTimeFormat())
        assertEquals(AppSession.app.systemProvider.getTimeFormatList(activity)[1], text(R.id.mobile_setting_system_time_format_header_value))
        click(R.id.mobile_settings_global_settings_fragment_back_button)

        // The app's language (this build offers English only) is stored for the recreated activity.
        click(R.id.mobile_setting_system_app_langs_header_closed)
        pick(0)
        assertEquals("en", prefs.getStoredLanguage())
    }

    @Test
    fun themePickRepaintsAndDefaultThemeSwitchIsStored() {
        open<MobileSettingsThemesFragment>(R.id.mobile_settings_themes_card_view)
        // The background colour is read before the pick, so the repaint can be checked by
        // comparison.
        val background = getColorFromAttr(activity, R.attr.custom_theme_background_color)
        click(R.id.mobile_settings_dark_theme_container_view)
        assertEquals(AppTheme.MOBILE_DARK_DEFAULT_THEME, AppSession.app.themeObservable.getThemeDataForObserve().value)
        assertEquals(AppTheme.MOBILE_DARK_DEFAULT_THEME.name, prefs.getStoredAppTheme())
        assertNotEquals(background, getColorFromAttr(activity, R.attr.custom_theme_background_color))

        // Turning the switch on stores the flag and moves the observed theme to the app config's
        // default theme.
        click(R.id.mobile_settings_default_theme_switcher)
        assertTrue(prefs.isDefaultThemeChecked())
        assertEquals(AppSession.app.getAppConfig().getDefaultAppTheme(), AppSession.app.themeObservable.getThemeDataForObserve().value)
    }

    /**
     * Native graphics mode makes draw() produce real pixels for the colour check below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkThemeStaysOnTheScreenALanguagePickRecreates() {
        open<MobileSettingsThemesFragment>(R.id.mobile_settings_themes_card_view)
        click(R.id.mobile_settings_dark_theme_container_view)
        // The themes page's back button carries this id.
        click(R.id.mobile_settings_account_info_fragment_back_button)
        open<MobileSettingsGlobalSettingsFragment>(R.id.mobile_settings_global_settings_card_view)
        click(R.id.mobile_setting_system_app_langs_header_closed)
        // The activity that received the pick is kept, so the recreated one can be told apart from
        // it.
        val picked = activity
        pick(0)
        // The language pick recreates the activity; the new one shows the same page.
        await("recreated activity") {
            (ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).firstOrNull() as? MobileSingleActivity)?.let { activity = it }
            // Each poll adopts the resumed MobileSingleActivity, so screen() and view() then read
            // from the new activity.
            activity !== picked && screen() is MobileSettingsGlobalSettingsFragment
        }
        val root = activity.window.decorView
        // The whole window is drawn into a bitmap at the decor view's size.
        val drawn = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
        // The pixel one column in from the left edge, at half the height, must be the dark theme's
        // background colour.
        assertEquals(activity.getColor(R.color.base_ui_dark_bg), drawn.getPixel(1, root.height / 2))
        assertEquals(activity.getColor(R.color.base_ui_dark_text), (view(R.id.mobile_settings_global_fragment_title) as TextView).currentTextColor)
    }

    @Test
    fun profilesAreCreatedRenamedDeletedAndSwitched() {
        open<MobileSettingsProfilesFragment>(R.id.mobile_settings_profile_card_view)
        // The account starts with two profiles; after create and delete, the count returns to two.
        await("profiles") { list(R.id.mobile_settings_profile_list).childCount == 2 }

        open<MobileSettingsCreateProfileFragment>(R.id.mobile_settings_create_profile_button)
        type(R.id.mobile_create_profile_edit_name_view, "Guest")
        click(R.id.mobile_create_profile_submit_button)
        // The wait needs the list screen back and a third row bound.
        await("created") { screen() is MobileSettingsProfilesFragment && list(R.id.mobile_settings_profile_list).childCount == 3 }

        list(R.id.mobile_settings_profile_list).row("Guest").findViewById<View>(R.id.mobile_settings_edit_profile)!!.performClick()
        await("edit") { screen() is MobileSettingsEditProfileFragment }
        type(R.id.mobile_create_profile_edit_name_view, "Guests")
        click(R.id.mobile_create_profile_submit_button)
        // row() throws until a row reads "Guests", so isSuccess ends the wait once the rename
        // shows.
        await("renamed") { screen() is MobileSettingsProfilesFragment && runCatching { list(R.id.mobile_settings_profile_list).row("Guests") }.isSuccess }

        // Deleting asks for confirmation; the dialog's positive button confirms it.
        list(R.id.mobile_settings_profile_list).row("Guests").findViewById<View>(R.id.mobile_settings_delete_profile)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await("deleted") { list(R.id.mobile_settings_profile_list).childCount == 2 }

        list(R.id.mobile_settings_profile_list).row("Kids").performClick()
        // Tapping the Kids row makes it the default profile, which the test expects to have id
        // "2".
        await("switched") { prefs.getStoredSettingsData().defaultProfileId == "2" }
    }

    @Test
    fun logoutReturnsToTheLoginScreen() {
        // Logout also goes through a confirmation dialog before the login screen returns.
        click(R.id.mobile_settings_logout_button)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await("login screen") { screen() is MobileLoginFragment }
    }
}
