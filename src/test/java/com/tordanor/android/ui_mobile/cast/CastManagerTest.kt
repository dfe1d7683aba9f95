package com.tordanor.android.ui_mobile.cast

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.ui_mobile.MobileSingleActivity
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Chromecast is on in this build; Robolectric has no Play services, so the cast framework's own availability check
 * finds no device and the phone's players get no remote session: they play on the phone.
 */
@RunWith(RobolectricTestRunner::class)
class CastManagerTest : AppSessionTest() {
    @Test
    fun withoutPlayServicesThePhoneHasNoRemoteSession() {
        val app = AppSession.logIn()
        assertTrue(app.systemProvider.isChromeCastOn())
        assertNotEquals(ConnectionResult.SUCCESS, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app))
        AppSession.providers()
        val controller = Robolectric.buildActivity(MobileSingleActivity::class.java).setup()
        AppSession.idle()
        assertNull(controller.get().getRemoteSession())
        controller.pause().resume()
        assertNull(controller.get().getRemoteSession())
    }
}
