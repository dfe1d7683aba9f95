/*
 * Checks one flow on the phone and on the box activity. After sign-in, no dialog is shown. Then
 * the backend is set to flag its answers, and a session refresh is sent. The announcements dialog
 * is then expected to appear, titled "Welcome".
 */
package com.tordanor.android.ui_mobile.base_controls

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tordanor.android.StartLauncher
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.getServerUrl
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.android.ui_mobile.R
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import com.tordanor.stubs.backend.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** An answer flagged X-Announcement makes the app fetch the announcements and show them in its dialog, on the phone and on the box. */
@RunWith(RobolectricTestRunner::class)
class AnnouncementsDialogTest : AppSessionTest() {
    private fun flaggedAnswerShowsTheDialog(activityClass: Class<out FragmentActivity>) {
        val app = AppSession.logIn()
        AppSession.providers()
        val activity = Robolectric.buildActivity(activityClass).setup().get()
        AppSession.idle()
        // No fragment is tagged "dialog" before the flag is set.
        assertNull(activity.supportFragmentManager.findFragmentByTag("dialog"))

        // Sets the backend to flag its next answers with X-Announcement.
        BackendStub.current().announce = true
        // Any request to the backend would do; a session refresh is run to completion here, so
        // that its answer carries the flag.
        runBlocking { ApiGetImpl(app, getServerUrl(), app.announcementsProcessing, app.systemProvider).refreshSession() }
        // The dialog counts as shown once its fragment has a view; the lookup by tag alone could
        // match one that is still being created.
        AppSession.await("the announcements dialog") { activity.supportFragmentManager.findFragmentByTag("dialog")?.view != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("dialog")!!
        assertEquals("Welcome", dialog.requireView().findViewById<TextView>(R.id.dialog_announcements_title).text.toString())
    }

    @Test
    fun phoneShowsTheAnnouncements() = flaggedAnswerShowsTheDialog(MobileSingleActivity::class.java)

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
    fun boxShowsTheAnnouncements() = flaggedAnswerShowsTheDialog(StbSingleActivity::class.java)
}
