/*
 * Launch activity that turns on analytics collection and creates the notification channel. It then
 * picks the TV-box or mobile single activity and forwards the content extras of its own launch
 * intent to it. On a TV box it also starts UDPPingService, as a foreground service on Android O
 * and later.
 */
package com.tordanor.android

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.getCorrectMobileOrientation
import com.tordanor.android.push.NotificationUtils
import com.tordanor.android.udp_service.UDPPingService
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import com.tordanor.android.utils.device.isDeviseTVBox

class StartActivity : AppCompatActivity() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        firebaseAnalytics.setAnalyticsCollectionEnabled(true)

        NotificationUtils.createNotificationChannel(this)

        if (isDeviseTVBox(applicationContext)) {
            actionBar?.hide()
            supportActionBar?.hide()

            val intent = Intent(this, UDPPingService::class.java)
            // From Android O a plain service may not be started from the background, so
            // startForegroundService is used; the service must then call startForeground shortly
            // after it starts.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
            // Extras come from the intent that started this activity, not the service intent
            val startActivityIntent = resendExtra(this.intent, StbSingleActivity::class.java)

            StbSingleActivity.startInit(this, startActivityIntent)
        } else {
            // The orientation is fixed before the hand-off to the mobile activity.
            requestedOrientation = getCorrectMobileOrientation(resources)

            val activityIntent = resendExtra(intent, MobileSingleActivity::class.java)

            MobileSingleActivity.startInit(this, activityIntent)
        }
    }

    /**
     * Copies only the contentType and contentId string extras into a fresh intent for clazz. Other
     * extras and flags of the incoming intent are dropped, and an extra that is absent is
     * forwarded as null.
     */
    private fun resendExtra(intent: Intent, clazz: Class<*>): Intent {
        val mContentType = intent.getStringExtra("contentType")
        val tvChannelId = intent.getStringExtra("contentId")

        SPlog.d("Extra", " startactivity content $mContentType tv_channel_id $tvChannelId")

        return Intent(this, clazz).apply {
            putExtra("contentType", mContentType)
            putExtra("contentId", tvChannelId)
        }
    }

}
