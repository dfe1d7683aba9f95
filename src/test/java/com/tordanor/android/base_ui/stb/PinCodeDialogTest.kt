/*
 * Shows a PIN dialog for locked channel 7 and types digits as key events. The check callback
 * accepts only "1234", so the test can see that a wrong code keeps the dialog open and the right
 * one closes it.
 */
package com.tordanor.android.base_ui.stb

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A locked channel opens only with its PIN; a wrong code keeps the dialog up and starts again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PinCodeDialogTest {

    @Test
    fun theFourthDigitChecksTheCodeForTheChannel() {
        val events = mutableListOf<String>()
        // Each callback appends a tag to events; the check records the pin with the channel id and
        // returns true only for "1234".
        val dialog = PinCodeDialog(
            ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.ATBDefaultDarkTheme), true, null,
            { events.add("cancel") }, { events.add("success") }, { events.add("up") }, { events.add("down") },
            { pin, channelId -> events.add("check $pin $channelId"); pin == "1234" }, { events.add("nav $it") })
        PinCodeDialog.showDialog(dialog, BaseChannel(id = 7, locked = true, name = "Seven"), null, null)

        // Digit keycodes are consecutive, so '3' maps to KEYCODE_0 + 3, which is KEYCODE_3.
        fun type(code: String) = code.forEach { dialog.onKeyDown(KeyEvent.KEYCODE_0 + (it - '0'), KeyEvent(KeyEvent.ACTION_DOWN, 0)) }
        type("1111")
        // A wrong fourth digit is checked and rejected, and the dialog stays up for a new code.
        assertTrue(dialog.isShowing)
        type("1234")
        assertFalse(dialog.isShowing)
        // Only the two checks and one success fire; cancel and navigation callbacks never run.
        assertEquals(listOf("check 1111 7", "check 1234 7", "success"), events)
    }
}
