/*
 * Robolectric tests that StartActivity hands off to the single activity matching the device form.
 * The backend stub starts once for the whole class, and AppSession is closed after every test. The
 * phone test checks that push extras are forwarded. The TV test uses television-dpad qualifiers
 * with a shadow that removes telephony, and expects both a UDP ping service and the STB activity.
 */
package com.tordanor.android

import android.content.Intent
import com.tordanor.android.testing.AppSession
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import com.tordanor.android.udp_service.UDPPingService
import com.tordanor.stubs.backend.BackendStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class StartActivityTest {
    @After
    fun close() = AppSession.close()

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            BackendStub.start()
        }
    }

    @Test
    fun phoneStartsTheMobileActivityWithThePushExtras() {
        // Both extras must appear unchanged on the intent that starts MobileSingleActivity.
        val push = Intent().putExtra("contentType", "TV_CHANNEL").putExtra("contentId", "5")
        val start = Robolectric.buildActivity(StartActivity::class.java, push).setup().get()

        val next = shadowOf(start).nextStartedActivity
        assertEquals(MobileSingleActivity::class.java.name, next.component?.className)
        assertEquals("TV_CHANNEL", next.getStringExtra("contentType"))
        assertEquals("5", next.getStringExtra("contentId"))
    }

    @Test
    @Config(qualifiers = "television-dpad", shadows = [StartLauncher.NoTelephony::class])
    fun tvBoxStartsTheStbActivityAndTheUdpService() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()

        // The service check comes before the activity check, though each reads its own queue of
        // started components.
        assertEquals(UDPPingService::class.java.name, shadowOf(start).nextStartedService.component?.className)
        assertEquals(StbSingleActivity::class.java.name, shadowOf(start).nextStartedActivity.component?.className)
    }
}
