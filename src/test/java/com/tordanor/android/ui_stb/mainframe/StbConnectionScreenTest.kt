package com.tordanor.android.ui_stb.mainframe

import android.view.KeyEvent
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.tordanor.android.StartLauncher
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSession.await
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.ui_stb.R
import com.tordanor.stubs.backend.BackendStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The box's connection screen, through the real app started with its server unreachable, with the remote's keys through the window. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi-dpad", shadows = [StartLauncher.NoTelephony::class])
class StbConnectionScreenTest : AppSessionTest() {
    @Test
    fun continueInTheDetailsClosesTheConnectionScreen() {
        BackendStub.current().stop()
        AppSession.providers()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val box = Robolectric.buildActivity(StbSingleActivity::class.java).setup().windowFocusChanged(true).get()
        // The start's check finds no server: "No connection to the network … Try again, Details".
        await("no connection") { box.findViewById<View>(R.id.stb_wifi_connection_absent_msg).isShown }
        AppSession.press(box, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(R.id.stb_network_diagnostic_continue_btn, box.window.currentFocus?.id)
        AppSession.press(box, KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(box.findViewById<View>(R.id.stb_delay_connection_screen).isShown)
    }
}
