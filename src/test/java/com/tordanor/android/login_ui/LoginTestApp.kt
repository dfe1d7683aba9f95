/*
 * Hosts the login and error screens in Robolectric tests, with their objects wired by hand against
 * a BackendStub server. The top-level fake builds interface proxies that answer by method name and
 * fall back to false, 0, 0L, the empty string or null. LoginTestApp delegates AppTordanor to such
 * a proxy, which hands out the current Graph's components, error observer, system provider and app
 * config; start must therefore run before any screen asks the app for them. Graph builds one
 * repository, use case and presenter, and its single ViewModelFactory serves both the login and
 * the error view models. Host is an activity that records navigation requests instead of carrying
 * them out.
 */
package com.tordanor.android.login_ui

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.tordanor.android.base_core.FeatureEnableChecker
import com.tordanor.android.base_core.domain.AppConfig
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
import com.tordanor.android.base_ui.common.AppConfigProvider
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
import com.tordanor.android.testing.AppSession
import com.tordanor.stubs.backend.BackendStub
import java.lang.reflect.Proxy
import javax.inject.Provider

/** A stand-in answering by method name; other calls answer false, 0, "" or null. */
inline fun <reified T> fake(crossinline answer: (String) -> Any? = { null }): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, m, a ->
        answer(m.name) ?: when (m.returnType) {
            // equals holds only for the same proxy instance; primitive int and long get 0 because
            // a proxy returning null for a primitive return type throws NullPointerException.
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
            when (holder) {
                "getLoginComponent" -> graph.loginComponent
                "getErrorComponent" -> graph.errorComponent
                else -> null
            }
        }
        "getErrorObserver" -> graph.errors
        "getAppSystemProvider" -> graph.systemProvider
        "getAppConfig" -> graph.appConfig
        else -> null
    }
}) {
    // Created on first request and then kept for this app instance.
    private val theme by lazy { ThemeObservable(AppTheme.MOBILE_DARK_DEFAULT_THEME) }
    override fun getThemeObservable() = theme

    // Built once per start call. The init block is declared first, so it runs before the property
    // initialisers below: routerCalls is emptied and Firebase is ready before ApiGetImpl is
    // created.
    class Graph(app: Application) {
        init {
            routerCalls.clear()
            // ApiGetImpl logs to Crashlytics, which needs the default Firebase app and its registrars.
            AppSession.firebase(app)
        }
        /**
         * start() is called only for its effect; the graph then uses whatever
         * BackendStub.current() returns.
         */
        val backend: BackendStub = BackendStub.start().let { BackendStub.current() }
        val errors = ErrorProcessing()
        /**
         * Every SystemProvider answer is looked up in settings at call time, so a missing key
         * falls back to the type defaults.
         */
        val systemProvider = fake<SystemProvider> { settings[it] }
        val loginSystemProvider = fake<LoginSystemProvider> {
            // getLoginSystemData always returns these fixed device values with serial version "2";
            // every other call goes to settings.
            if (it == "getLoginSystemData") LoginGetFromSystemDTO("02:00:00:00:00:01", "SN-TEST-1", "", "", "2") else settings[it]
        }
        /**
         * A relative java.io.File path resolves against the working directory, so the certificate
         * is found only when tests run from the module directory.
         */
        val api = ApiGetImpl(object : AppCertificateProvider {
            override fun getCertificate() = java.io.File("src/main/res/raw/lets_encrypt_x3_cross_signed.pem").inputStream()
        }, backend.baseUrl, AnnouncementsProcessing(), systemProvider)
        /**
         * Login data is kept in shared preferences of the application passed to Graph.
         */
        val repository = LoginRepositoryImpl(LoginNetDataSource(api), LoginSharedPrefDataSource(TordanorSharedPreferences(app)))
        val useCase = LoginUseCase(repository, loginSystemProvider, systemProvider, fake<PushRepository>())
        val presenter = LoginPresenterImpl(
            useCase,
            errors, fake<PushProvider>(), fake<FingerPrintManager>(), UdpManager()
        )
        val appConfig = fake<AppConfig> { settings[it] }
        /**
         * Each time a Provider is invoked, the login view model wraps the Graph's single
         * presenter, while the error view model gets a new ErrorPresenterImpl and ErrorUseCase
         * over the shared repository and providers.
         */
        private val factory = ViewModelFactory(mapOf<Class<out ViewModel>, Provider<ViewModel>>(
            MobileLoginViewModel::class.java to Provider { MobileLoginViewModel(presenter) },
            MobileErrorViewModel::class.java to Provider {
                MobileErrorViewModel(ErrorPresenterImpl(ErrorUseCase(repository, loginSystemProvider, systemProvider)))
            }
        ))
        /**
         * Only the phone fragments are injected, each receiving the shared factory; asking for the
         * STB subcomponent throws UnsupportedOperationException.
         */
        val loginComponent = object : LoginSubcomponent {
            override fun provideMobileComponent() = object : MobileLoginFragmentSubcomponent {
                override fun inject(loginFragment: MobileLoginFragment) { loginFragment.viewModelFactory = factory }
                override fun inject(loginChooseProfileFragment: MobileLoginChooseProfileFragment) { loginChooseProfileFragment.viewModelFactory = factory }
                override fun inject(loginCreateProfileFragment: MobileLoginCreateProfileFragment) { loginCreateProfileFragment.viewModelFactory = factory }
            }
            override fun provideStbComponent(): StbLoginFragmentSubcomponent = throw UnsupportedOperationException()
        }
        /**
         * Mirrors the login component: phone error fragment only, STB throws.
         */
        val errorComponent = object : ErrorSubComponent {
            override fun provideMobileComponent() = object : MobileErrorFragmentSubcomponent {
                override fun inject(fragment: MobileErrorFragment) { fragment.viewModelFactory = factory }
            }
            override fun provideStbComponent(): StbErrorFragmentSubcomponent = throw UnsupportedOperationException()
        }
    }

    /** The phone activity's part: the screens a router call opens, in order. */
    class Host : FragmentActivity(), MobileRouter by fake<MobileRouter>({ routerCalls += it; null }),
        FeatureEnableChecker by fake<FeatureEnableChecker>({ if (it == "getFirstNavigationItem") NavigationItems.HOME else null }),
        AppConfigProvider {
        // Targets passed to either moveTo overload, in call order; tests look for a target here to
        // see that a screen was requested.
        val moves = mutableListOf<NavigationItems>()
        // Reads graph when called, so start must have run before the activity asks for its config.
        override fun getAppConfig() = graph.appConfig
        override fun moveTo(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
            moves += navigationItem
        }
        // Arguments of the latest three-argument moveTo; the two-argument overload leaves this
        // unchanged.
        var lastArgs: android.os.Bundle? = null
        override fun moveTo(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean, args: android.os.Bundle?) {
            moves += navigationItem
            lastArgs = args
        }
    }

    // These fields are static, so they are shared by every test in the process and reset by start
    // and by the Graph init.
    companion object {
        /** Device answers by method name (SystemProvider, LoginSystemProvider, AppConfig). */
        val settings = mutableMapOf<String, Any?>()
        lateinit var graph: Graph

        /** A fresh backend stand-in and app graph, the device answering [answers] over the defaults. */
        fun start(vararg answers: Pair<String, Any?>) {
            // Cleared first so answers from an earlier test never carry over; defaults go in next
            // and answers last, so an answer replaces a default with the same name.
            settings.clear()
            settings += mapOf("isApiVersionV3" to true, "getAvailableLanguages" to listOf("en", "de", "sr"),
                "getAppLangsList" to listOf(java.util.Locale.ENGLISH, java.util.Locale.GERMAN), "getSelectedLanguageLocale" to java.util.Locale.ENGLISH,
                "getTimeFormatList" to listOf("24h", "12h"))
            settings += answers
            // Graph is built after settings are filled, and its fakes read settings at call time,
            // so later changes to settings still take effect.
            graph = Graph(ApplicationProvider.getApplicationContext())
        }
        /** Names of the router calls the screens made, besides moveTo. */
        val routerCalls = mutableListOf<String>()
    }
}
