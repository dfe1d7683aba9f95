package com.tordanor.android.push

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentDiscoveryService
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal
import com.google.firebase.messaging.RemoteMessage
import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.StartActivity
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.push.PushDirection
import com.tordanor.android.base_core.domain.push.PushToken
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.base_ui.formPushDirectionFromIntent
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.repository.push.PushRepositoryImpl
import com.tordanor.android.repository.push.data_source.PushNetDataSource
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.stubs.backend.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/** A push on a phone: the service shows the notification, tapping it opens StartActivity, which hands the channel on; the token reaches the backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushServiceFirebaseTest {
    private val url = BackendStub.start()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun pushNotificationOpensItsChannel() {
        val service = Robolectric.buildService(PushServiceFirebase::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.title", "Final tonight"); putString("gcm.n.body", "Live on Sports 1")
            putString("contentType", "TV_CHANNEL"); putString("contentId", "5")
        }))
        shadowOf(Looper.getMainLooper()).idle()

        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Final tonight", notification.extras.getString(Notification.EXTRA_TITLE))
        val start = Robolectric.buildActivity(StartActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        val next = shadowOf(start).nextStartedActivity
        assertEquals(MobileSingleActivity::class.java.name, next.component?.className)
        assertEquals(PushDirection(NavigationItems.TV_PLAYER, 5), formPushDirectionFromIntent(next))
    }

    /** Hands FirebaseMessaging a token, as the token service would; only this part of Firebase is replaced. */
    class TokenRegistrar : ComponentRegistrar {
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
        FirebaseApp.getApps(app).forEach { it.delete() }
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
        val tokens = ArrayBlockingQueue<String>(1)
        PushProviderImpl(ApplicationTordanor()).getToken { tokens.add(it) }
        shadowOf(Looper.getMainLooper()).idle()
        val token = tokens.poll(5, TimeUnit.SECONDS)!!

        val systemProvider = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SystemProvider::class.java)) { _, method, _ ->
            when (method.returnType) { java.lang.Boolean.TYPE -> method.name == "isApiVersionV3"; Integer.TYPE -> 0; String::class.java -> ""; else -> null }
        } as SystemProvider
        val api = ApiGetImpl(object : AppCertificateProvider { override fun getCertificate() = "".byteInputStream() }, url, AnnouncementsProcessing(), systemProvider)
        api.login(null, null, null, "demo", "demo1234", null, "test", null, null, "android", null)
        PushRepositoryImpl(PushNetDataSource(api)).sendPushToken(PushToken(token, "FCM"))
        assertEquals("fcm-token-1", BackendStub.current().pushTokens.last().asJsonObject.get("token").asString)
    }
}
