package com.tordanor.android.login_ui

import android.app.Application
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.finger_print.FingerPrintManager
import com.tordanor.android.base_core.domain.push.PushProvider
import com.tordanor.android.base_core.domain.push.PushRepository
import com.tordanor.android.base_core.domain.udp.UdpManager
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.ThemeObservable
import com.tordanor.android.base_ui.di.AppComponentsHolder
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.base_ui.viewmodelfactory.ViewModelFactory
import com.tordanor.android.data_db.shared_preferences.TordanorSharedPreferences
import com.tordanor.android.data_net.ApiGetImpl
import com.tordanor.android.data_net.ssl.AppCertificateProvider
import com.tordanor.android.error_core.ErrorUseCase
import com.tordanor.android.error_feature.presentation.mobile.MobileErrorFragment
import com.tordanor.android.error_feature.presentation.mobile.MobileErrorViewModel
import com.tordanor.android.error_feature.presentation.mobile.di.MobileErrorFragmentSubcomponent
import com.tordanor.android.error_feature.presentation.stb.di.StbErrorFragmentSubcomponent
import com.tordanor.android.error_feature.presenter.ErrorPresenterImpl
import com.tordanor.android.error_feature.presenter.di.ErrorSubComponent
import com.tordanor.android.login_core.LoginSystemProvider
import com.tordanor.android.login_core.LoginUseCase
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginChooseProfileFragment
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginCreateProfileFragment
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginFragment
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginViewModel
import com.tordanor.android.login_ui.presentation.mobile.di.MobileLoginFragmentSubcomponent
import com.tordanor.android.login_ui.presentation.stb.di.StbLoginFragmentSubcomponent
import com.tordanor.android.login_ui.presenter.LoginPresenterImpl
import com.tordanor.android.login_ui.presenter.di.LoginSubcomponent
import com.tordanor.android.repository.login.data_source.LoginNetDataSource
import com.tordanor.android.repository.login.data_source.LoginSharedPrefDataSource
import com.tordanor.android.repository.login.repository.LoginRepositoryImpl
import com.tordanor.stubs.backend.BackendStub
import java.lang.reflect.Proxy
import java.time.Duration
import javax.inject.Provider
import org.robolectric.Shadows.shadowOf

/** A stand-in answering by method name; other calls answer false, 0, "" or null. */
inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, m, a ->
        answer(m.name) ?: when (m.returnType) {
            java.lang.Boolean.TYPE -> m.name == "equals" && proxy === a?.get(0)
            Integer.TYPE -> 0
            java.lang.Long.TYPE -> 0L
            String::class.java -> ""
            else -> null
        }
    } as T

/**
 * The host app for login and error screens: the login and error graphs as DaggerApplicationComponentImpl
 * builds them (one LoginPresenterImpl over LoginUseCase, LoginRepositoryImpl and ApiGetImpl; an
 * ErrorUseCase chain per screen), talking to the backend stand-in. [settings] are the device's answers.
 */
class LoginTestApp : Application(), AppTordanor by fake<AppTordanor>({ name ->
    when (name) {
        "getSubComponents" -> fake<AppComponentsHolder> { holder ->
            when (holder) { "getLoginComponent" -> graph.loginComponent; "getErrorComponent" -> graph.errorComponent; else -> null }
        }
        "getErrorObserver" -> graph.errors
        "getAppSystemProvider" -> graph.systemProvider
        else -> null
    }
}) {
    private val theme by lazy { ThemeObservable(AppTheme.MOBILE_DARK_DEFAULT_THEME) }
    override fun getThemeObservable() = theme

    class Graph(app: Application) {
        val backend: BackendStub = BackendStub.start().let { BackendStub.current() }
        val errors = ErrorProcessing()
        val systemProvider = fake<SystemProvider> { settings[it] }
        val loginSystemProvider = fake<LoginSystemProvider> {
            if (it == "getLoginSystemData") LoginGetFromSystemDTO("02:00:00:00:00:01", "SN-TEST-1", "", "", "2") else settings[it]
        }
        val api = ApiGetImpl(object : AppCertificateProvider {
            override fun getCertificate() = "".byteInputStream()
        }, backend.baseUrl, AnnouncementsProcessing(), systemProvider)
        val repository = LoginRepositoryImpl(LoginNetDataSource(api), LoginSharedPrefDataSource(TordanorSharedPreferences(app)))
        val presenter = LoginPresenterImpl(
            LoginUseCase(repository, loginSystemProvider, systemProvider, fake<PushRepository>()),
            errors, fake<PushProvider>(), fake<FingerPrintManager>(), UdpManager()
        )
        private val factory = ViewModelFactory(mapOf<Class<out ViewModel>, Provider<ViewModel>>(
            MobileLoginViewModel::class.java to Provider { MobileLoginViewModel(presenter) },
            MobileErrorViewModel::class.java to Provider {
                MobileErrorViewModel(ErrorPresenterImpl(ErrorUseCase(repository, loginSystemProvider, systemProvider)))
            }
        ))
        val loginComponent = object : LoginSubcomponent {
            override fun provideMobileComponent() = object : MobileLoginFragmentSubcomponent {
                override fun inject(loginFragment: MobileLoginFragment) { loginFragment.viewModelFactory = factory }
                override fun inject(loginChooseProfileFragment: MobileLoginChooseProfileFragment) { loginChooseProfileFragment.viewModelFactory = factory }
                override fun inject(loginCreateProfileFragment: MobileLoginCreateProfileFragment) { loginCreateProfileFragment.viewModelFactory = factory }
            }
            override fun provideStbComponent(): StbLoginFragmentSubcomponent = throw UnsupportedOperationException()
        }
        val errorComponent = object : ErrorSubComponent {
            override fun provideMobileComponent() = object : MobileErrorFragmentSubcomponent {
                override fun inject(fragment: MobileErrorFragment) { fragment.viewModelFactory = factory }
            }
            override fun provideStbComponent(): StbErrorFragmentSubcomponent = throw UnsupportedOperationException()
        }
    }

    /** The phone activity's part: the screens a router call opens, in order. */
    class Host : FragmentActivity(), MobileRouter by fake<MobileRouter>({ null }),
        FeatureEnableChecker by fake<FeatureEnableChecker>({ if (it == "getFirstNavigationItem") NavigationItems.HOME else null }) {
        val moves = mutableListOf<NavigationItems>()
        override fun moveTo(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
            moves += navigationItem
        }
        override fun moveTo(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean, args: android.os.Bundle?) {
            moves += navigationItem
        }
    }

    companion object {
        /** Device answers by method name (SystemProvider and LoginSystemProvider), set per test. */
        val settings = mutableMapOf<String, Any?>("isApiVersionV3" to true)
        lateinit var graph: Graph

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Runs the main looper until [done] holds (the IO calls finish on their own threads), 10 s at most. */
        fun await(what: String, done: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                Thread.sleep(10)
            }
            check(done()) { "timed out waiting for $what" }
        }

        fun <F : Fragment> FragmentActivity.show(fragment: F): F {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
            idle()
            return fragment
        }
    }
}
