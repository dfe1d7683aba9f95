package com.tordanor.android.apps

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.apps.apps_lean.StbAppsSingleRowLayout
import com.tordanor.android.apps.di.AppsSubComponent
import com.tordanor.android.apps.di.StbAppsFragmentSubComponent
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_ui.ThemeObservable
import com.tordanor.android.base_ui.di.AppComponentsHolder
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactory
import com.tordanor.android.testing.AppSession
import java.lang.reflect.Proxy
import javax.inject.Provider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Builds a java.lang.reflect.Proxy for interface T; every call passes its method name to answer,
 * and a null answer falls back to a default picked by return type.
 */
private inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ ->
        answer(m.name) ?: when (m.returnType) {
            // Boolean and int returns get false and 0, because a proxy handler may not return null
            // for a primitive return type.
            java.lang.Boolean.TYPE -> false
            Integer.TYPE -> 0
            else -> null
        }
    } as T

/** The TV box apps screen lists the launchable apps of the device and starts the one chosen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StbAppsFragmentTest.App::class)
class StbAppsFragmentTest {
    @After
    fun close() = AppSession.close()


    /** The apps graph as DaggerApplicationComponentImpl builds it: StbAppsViewModel over the system provider. */
    class App : Application(), AppTordanor by fake<AppTordanor>({ name ->
        if (name == "getSubComponents") fake<AppComponentsHolder> { if (it == "getAppsComponent") apps else null } else null
    }) {
        // Lazy, so the ThemeObservable is made on first use, and every later call returns that
        // same instance.
        private val theme by lazy { ThemeObservable(AppTheme.ATB_DARK_THEME) }
        override fun getThemeObservable() = theme
    }

    /**
     * Every StbRouter call on the host goes to a fake that answers null, false or 0.
     */
    class Host : FragmentActivity(), StbRouter by fake<StbRouter>()

    companion object {
        /**
         * Held in the companion so the App's proxy can return this one instance from
         * getAppsComponent.
         */
        val apps = object : AppsSubComponent {
            override fun provideStbComponent() = object : StbAppsFragmentSubComponent {
                override fun inject(fragment: StbAppsFragment) {
                    // The map has one entry, and each request to its Provider builds a new
                    // StbAppsViewModel over a fresh fake SystemProvider.
                    fragment.viewModelFactory = ViewModelFactory(mapOf<Class<out ViewModel>, Provider<ViewModel>>(
                        StbAppsViewModel::class.java to Provider { StbAppsViewModel(fake<SystemProvider>()) }))
                }
            }
        }
    }

    /**
     * Registers the package with its own name as label and the default app icon; only a launchable
     * package also gets an activity "<package>.Main" with a MAIN/LAUNCHER filter.
     */
    private fun install(packageName: String, launchable: Boolean) {
        val pm = shadowOf(ApplicationProvider.getApplicationContext<Application>().packageManager)
        pm.installPackage(PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = ApplicationInfo().apply { this.packageName = packageName; nonLocalizedLabel = packageName; icon = android.R.drawable.sym_def_app_icon }
        })
        if (launchable) {
            val activity = ComponentName(packageName, "$packageName.Main")
            pm.addActivityIfNotPresent(activity)
            pm.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    @Test
    fun listsLaunchableAppsAndStartsTheChosenOne() {
        install("com.example.player", true)
        install("com.example.service", false)
        // The theme is set on the activity before setup() creates it, so views inflated later get
        // an AppCompat theme.
        val host = Robolectric.buildActivity(Host::class.java).also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat) }.setup().get()
        val screen = StbAppsFragment()
        // commitNow attaches the fragment at once, and the idle below then runs the main-looper
        // work it posted.
        host.supportFragmentManager.beginTransaction().replace(android.R.id.content, screen).commitNow()
        shadowOf(Looper.getMainLooper()).idle()

        val row = screen.requireView().findViewById<StbAppsSingleRowLayout<*>>(R.id.stb_apps_screen_apps_list).getAdapter()!!.adapter
        val listed = (0 until row.size()).map { row.get(it) as AppItemData }
        // com.example.service has no launcher activity, so only the player is listed.
        assertEquals(listOf("com.example.player"), listed.map { it.applicationInfo!!.packageName })

        screen.onITemClicked.onItemClicked(null, listed[0], null, null)
        // The start is recorded on the application's shadow.
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(ComponentName("com.example.player", "com.example.player.Main"), started.component)
    }
}
