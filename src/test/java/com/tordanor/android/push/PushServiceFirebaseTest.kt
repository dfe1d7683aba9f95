/*
 * Covers push on a phone, both inbound and outbound. The first test signs in, lets the app store
 * its channels, and then tears that activity down. It feeds the push service a message naming a TV
 * channel, then follows the posted notification's intent through StartActivity into a fresh
 * MobileSingleActivity that should play the channel. The second test rebuilds FirebaseApp with a
 * registrar that supplies a fixed token. It reads the token through PushProviderImpl, sends it
 * through the push repository, and checks the backend stub received it.
 */
package com.tordanor.android.push

import android.app.Notification
import android.app.NotificationManager
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal
import com.google.firebase.messaging.RemoteMessage
import com.tordanor.android.StartActivity
import com.tordanor.android.base_core.domain.push.PushToken
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.getServerUrl
import com.tordanor.android.repository.push.PushRepositoryImpl
import com.tordanor.android.repository.push.data_source.PushNetDataSource
import com.tordanor.android.testing.AppSession
import com.tordanor.android.testing.AppSessionTest
import com.tordanor.android.tv_ui.presentation.mobile.MobileTvPlayerFragment
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.android.ui_mobile.R
import com.tordanor.stubs.backend.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/** A push on a phone: the service shows the notification, tapping it opens StartActivity and then the channel's player; the token reaches the backend. */
@RunWith(RobolectricTestRunner::class)
class PushServiceFirebaseTest : AppSessionTest() {
    private val app = AppSession.app

    @Test
    fun pushNotificationOpensItsChannel() {
        AppSession.logIn()
        AppSession.providers()
        // The app has been used: the user picked a profile and the channels are stored.
        val earlier = Robolectric.buildActivity(MobileSingleActivity::class.java).setup()
        // If the profile choice never shows, runCatching swallows the wait's failure and no click
        // is made; the channel check below is what must then succeed.
        runCatching { AppSession.await("the profile choice") { earlier.get().findViewById<View>(R.id.mobile_login_first_profile_btn)?.isShown == true } }
            .onSuccess { earlier.get().findViewById<View>(R.id.mobile_login_first_profile_btn).performClick() }
        // A stored update time above zero is taken as proof that a TV content sync has finished.
        AppSession.await("the channels") { TordanorSharedPreferences(app).getTvContentLastUpdateTime() > 0 }
        // The earlier activity is fully destroyed, so the notification path has to start its own
        // activity.
        earlier.pause().stop().destroy()

        val service = Robolectric.buildService(PushServiceFirebase::class.java).create().get()
        // Besides the title and body, the message carries the content type and id the app routes
        // on; channel 103 is the one the assertions below expect to be named Sport One.
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "Final tonight"); putString("gcm.n.body", "Live on Sport One")
            putString("contentType", "TV_CHANNEL"); putString("contentId", "103")
        }))
        // Runs any work the service posted to the main looper, so the notification exists before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails on zero notifications and on more than one.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Final tonight", notification.extras.getString(Notification.EXTRA_TITLE))
        // Launching StartActivity with the notification's saved content intent stands for the
        // user's tap.
        val start = Robolectric.buildActivity(StartActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        val next = shadowOf(start).nextStartedActivity
        assertEquals(MobileSingleActivity::class.java.name, next.component?.className)

        val phone = Robolectric.buildActivity(MobileSingleActivity::class.java, next).setup().get()
        fun screen() = phone.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_mobile)?.childFragmentManager?.primaryNavigationFragment
        // Returns null whenever the current screen is not the player, or when no channel is
        // selected.
        fun playing() = (screen() as? MobileTvPlayerFragment)?.getViewModel()?.model?.selectedChannelItem?.channel?.name
        // A timeout is swallowed so the assertion below can report what is actually on screen.
        runCatching { AppSession.await("the pushed channel's player") { playing() == "Sport One" } }
        // When nothing is playing, the assertion shows the current screen's class name instead of
        // null.
        assertEquals("Sport One", playing() ?: screen()?.javaClass?.simpleName)
    }

    /** Hands FirebaseMessaging a token, as the token service would; only this part of Firebase is replaced. */
    class TokenRegistrar : ComponentRegistrar {
        /**
         * One component that serves as FirebaseInstanceIdInternal: getToken and getTokenTask both
         * yield "fcm-token-1", getId gives "test-id", and deleting or listening does nothing.
         */
        override fun getComponents(): List<Component<*>> = listOf(Component.of(object : FirebaseInstanceIdInternal {
            override fun getId() = "test-id"
            override fun getToken() = "fcm-token-1"
            override fun getTokenTask() = Tasks.forResult("fcm-token-1")
            override fun deleteToken(senderId: String, scope: String) {}
            override fun addNewTokenListener(listener: FirebaseInstanceIdInternal.NewTokenListener) {}
        }, FirebaseInstanceIdInternal::class.java))
    }

    @Test
    fun tokenGoesToTheBackend() = runBlocking {
        // Existing FirebaseApp instances are deleted, so initializeApp below creates the default
        // app again and discovers the registrars listed next.
        FirebaseApp.getApps(app).forEach { it.delete() }
        // Firebase finds registrars through metadata on ComponentDiscoveryService, one
        // "com.google.firebase.components:" key per registrar class; TokenRegistrar is added to
        // the real ones listed.
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = ComponentDiscoveryService::class.java.name
            metaData = Bundle().apply {
                listOf("com.google.firebase.messaging.FirebaseMessagingRegistrar", "com.google.firebase.installations.FirebaseInstallationsRegistrar",
                    "com.google.firebase.datatransport.TransportRegistrar", "com.google.firebase.crashlytics.CrashlyticsRegistrar",
                    "com.google.firebase.sessions.FirebaseSessionsRegistrar", "com.google.firebase.ktx.FirebaseCommonKtxRegistrar", TokenRegistrar::class.java.name).forEach { putString("com.google.firebase.components:$it", "com.google.firebase.components.ComponentRegistrar") }
            }
        })
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("test").setGcmSenderId("1").setApiKey("AIza" + "0".repeat(35)).build())
        // Capacity one: add() throws IllegalStateException if a second token arrives before the
        // poll below takes the first.
        val tokens = ArrayBlockingQueue<String>(1)
        PushProviderImpl(app).getToken { tokens.add(it) }
        // The token callback may be posted to the main looper, so the looper is drained before
        // waiting.
        shadowOf(Looper.getMainLooper()).idle()
        // poll returns null after five seconds without a token, and the !! then fails the test.
        val token = tokens.poll(5, TimeUnit.SECONDS)!!

        // The API is built only after login, from the app's own server URL, announcements
        // processing and system provider.
        AppSession.logIn()
        val api = ApiGetImpl(app, getServerUrl(), app.announcementsProcessing, app.systemProvider)
        PushRepositoryImpl(PushNetDataSource(api)).sendPushToken(PushToken(token, "FCM"))
        // Only the newest token the stub recorded is checked, read from its "token" field.
        assertEquals("fcm-token-1", BackendStub.current().pushTokens.last().asJsonObject.get("token").asString)
    }
}
