package com.tordanor.android.testing

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.components.ComponentDiscoveryService
import com.tordanor.android.ApplicationTordanor
import com.tordanor.android.R
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SourceDataType
import com.tordanor.android.data_db.db.AppDataBase
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.getServerUrl
import com.tordanor.android.login_core.LoginUseCase
import com.tordanor.android.mainscreen_ui.presentation.mobile.rows.MobileMainRowsAdapter
import com.tordanor.android.repository.login.data_source.LoginNetDataSource
import com.tordanor.android.repository.login.data_source.LoginSharedPrefDataSource
import com.tordanor.android.repository.login.repository.LoginRepositoryImpl
import com.tordanor.android.repository.push.data_source.PushNetDataSource
import com.tordanor.android.repository.push.PushRepositoryImpl
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import com.tordanor.android.utils.SystemProviderImpl
import com.tordanor.stubs.backend.BackendStub
import com.tordanor.stubs.pubnub.PubNubStub
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Shared test fixture. With no @Config(application=...) Robolectric creates the real ApplicationTordanor from the
 * manifest; call [backend] in @BeforeClass (before the app reads tordanor.server.url), [providers] before starting
 * an activity, and [logIn] to sign the demo account in as the login screens do, through the app's own LoginUseCase over the preferences, cookies and
 * system provider the real graph reads. Tests on a plain Application call [firebase] instead.
 */
object AppSession {
    val app: ApplicationTordanor get() = ApplicationProvider.getApplicationContext()

    /** A fresh backend stand-in and chat network stand-in; tordanor.server.url and tordanor.pubnub.origin point at them. */
    fun backend(): String = BackendStub.start().also { PubNubStub.start() }

    /**
     * The host's part that Robolectric skips: creates the content providers the manifest declares (Picasso's, Firebase's).
     * Firebase's starts this app's Firebase afresh: a default app an earlier test left in the sandbox lacks its components.
     */
    fun providers() = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty().also {
        FirebaseApp.clearInstancesForTest()
    }.forEach {
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
    }

    /** Logs demo/demo1234 in at the app's server, picks its profile 1 and clears the app's need-login flag. */
    fun logIn(): ApplicationTordanor = app.also { app ->
        // A fresh install: AppDataBase.getInstance keeps one database for the whole test process.
        AppDataBase.getInstance(app).clearAllTables()
        val api = ApiGetImpl(app, getServerUrl(), app.announcementsProcessing, app.systemProvider)
        val repository = LoginRepositoryImpl(LoginNetDataSource(api), LoginSharedPrefDataSource(TordanorSharedPreferences(app)))
        val useCase = LoginUseCase(repository, SystemProviderImpl(app), app.systemProvider, PushRepositoryImpl(PushNetDataSource(api)))
        runBlocking {
            useCase.discardFirstAppLaunch()
            val login = useCase.loginWithUsrPswUseCase("demo", "demo1234")
            check(login.requestStatus == RequestStatus.SUCCESS) { "login failed: ${login.requestStatus}" }
            useCase.setDefaultProfileId("1")
            useCase.setDefaultProfileName("Demo")
            useCase.activateProfile("1")
        }
    }

    /**
     * For @After: takes every screen the test left open through pause, stop and destroy while its player threads
     * still run. Left open, a screen can get a later test's LiveData post and release its player, which then waits
     * for a playback thread that is gone, on a clock that doesn't move.
     */
    fun close() {
        val monitor = ActivityLifecycleMonitorRegistry.getInstance()
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        listOf(Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED).flatMap { monitor.getActivitiesInStage(it) }.forEach {
            val stage = monitor.getLifecycleStageOf(it)
            if (stage == Stage.RESUMED) instrumentation.callActivityOnPause(it)
            if (stage != Stage.STOPPED && stage != Stage.CREATED) instrumentation.callActivityOnStop(it)
            instrumentation.callActivityOnDestroy(it)
        }
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Keys of the box's remote, down and up, through [activity]'s window (focused, not in touch mode): a key no view takes moves the focus. */
    fun press(activity: Activity, vararg keys: Int) = keys.forEach { key ->
        listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach {
            activity.window.decorView.viewRootImpl.dispatchInputEvent(KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), it, key, 0))
        }
        idle()
    }

    /** The box started signed in, driven by the remote (window focused, not in touch mode), the first profile taken with OK. */
    fun boxWithProfile(): StbSingleActivity {
        logIn()
        providers()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val box = Robolectric.buildActivity(StbSingleActivity::class.java).setup().windowFocusChanged(true).get()
        await("the profile choice") { box.window.currentFocus?.id == R.id.stb_login_first_profile_btn }
        press(box, KeyEvent.KEYCODE_DPAD_CENTER)
        return box
    }

    /** Runs the main looper until [done] holds (IO work finishes on its own threads), 30 s at most. */
    fun await(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        check(done()) { "timed out waiting for $what; shown: ${shown()}; the app's last error: ${runCatching { app.getErrorObserver().getErrorDataForObserve().value?.requestStatus }.getOrNull()}" }
    }

    /** The resumed screens of the resumed activities, for a timeout's message. */
    private fun shown() = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).flatMap { activity ->
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty().flatMap { it.childFragmentManager.fragments + it }.filter { it.isResumed }.map { it.javaClass.simpleName }
    }

    /** The resumed screen [F] in [activity]'s navigation host [host], once it is there. */
    inline fun <reified F : Fragment> screen(activity: FragmentActivity, host: Int): F {
        var screen: F? = null
        await(F::class.java.simpleName) {
            screen = activity.supportFragmentManager.findFragmentById(host)!!.childFragmentManager.fragments.firstOrNull { it is F && it.isResumed } as? F
            screen != null
        }
        return screen!!
    }

    /** Taps row [position] (or its view [id]) once it is laid out. */
    fun RecyclerView.tap(position: Int, id: Int? = null) {
        scrollToPosition(position)
        await("row $position") { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.let { if (id == null) it else it.findViewById<View>(id) }.performClick()
        idle()
    }

    /** Taps the first item of the phone home page's row of [type] in [rows], once the row is there (nested rows are laid out by hand here). */
    fun tapHomeRow(rows: RecyclerView, type: SourceDataType) {
        fun items() = (rows.adapter as? MobileMainRowsAdapter)?.items()
        await("$type row") { items()?.any { it.type == type } == true }
        val index = items()!!.indexOfFirst { it.type == type }
        rows.scrollToPosition(index)
        rows.measure(0, 0)
        rows.layout(0, 0, 1080, 1920)
        val row = (rows.findViewHolderForAdapterPosition(index) as MobileMainRowsAdapter.ViewHolder).recyclerView
        row.measure(0, 0)
        row.layout(0, 0, 1080, 400)
        row.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    /** Shows [fragment] as the activity's whole content. */
    fun <F : Fragment> FragmentActivity.show(fragment: F): F {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    /** The default Firebase app with the registrars Crashlytics needs, for tests on a plain Application. */
    fun firebase(app: Application = ApplicationProvider.getApplicationContext()) {
        if (FirebaseApp.getApps(app).isNotEmpty()) return
        shadowOf(app.packageManager).addOrUpdateService(ServiceInfo().apply {
            packageName = app.packageName
            name = ComponentDiscoveryService::class.java.name
            metaData = android.os.Bundle().apply {
                listOf("crashlytics.CrashlyticsRegistrar", "installations.FirebaseInstallationsRegistrar", "sessions.FirebaseSessionsRegistrar",
                    "datatransport.TransportRegistrar", "ktx.FirebaseCommonKtxRegistrar")
                    .forEach { putString("com.google.firebase.components:com.google.firebase.$it", "com.google.firebase.components.ComponentRegistrar") }
            }
        })
        FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setProjectId("test").setApiKey("AIza" + "0".repeat(35)).build())
    }
}
