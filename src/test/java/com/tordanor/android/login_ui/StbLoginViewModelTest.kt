/*
 * Drives StbLoginViewModel directly, with no fragment, through two TV-box login paths against the
 * backend stub: a link code whose account still needs its terms accepted, and a provider id.
 * open() starts LoginTestApp as a TV box, builds the view model on the graph's presenter, records
 * every login state it emits, and passes the welcome and theme steps. Each test then waits for the
 * latest recorded state before sending the next input. profilesAfterLogin() ends both tests by
 * returning the profile names the account answers with.
 */
package com.tordanor.android.login_ui

import androidx.test.core.app.ApplicationProvider
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.login_core.domain.LoginModel.LoginDomainState
import com.tordanor.android.login_ui.LoginTestApp.Companion.graph
import com.tordanor.android.login_ui.LoginTestApp.Companion.settings
import com.tordanor.android.login_ui.presentation.stb.StbLoginViewModel
import com.tordanor.android.testing.AppSession.await
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The TV box's login: its view model over the login presenter, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = LoginTestApp::class)
class StbLoginViewModelTest {
    private lateinit var model: StbLoginViewModel
    /**
     * Every loginDomainState the view model emits, in emission order; checks look either anywhere
     * in this history or at its last entry.
     */
    private val states = mutableListOf<Any>()

    private fun open(vararg answers: Pair<String, Any?>) {
        // The TV-box answer always comes first, and a test's own pairs follow it, so a test adds
        // answers without restating the device type.
        LoginTestApp.start("isDeviceTVBox" to true, *answers)
        model = StbLoginViewModel(graph.presenter).apply { initData() }
        // Observation starts after initData() and before beginState(), so the states recorded here
        // include the welcome step.
        model.loginState.observeForever { states += it.loginDomainState }
        model.beginState(NavigationItems.LOGIN_BEGIN)
        // THEME_SELECT may already have been passed when the check runs, so it is searched in the
        // whole history and not only in the last entry.
        await("welcome") { LoginDomainState.THEME_SELECT in states }
        model.selectTheme()
    }

    private fun profilesAfterLogin(): List<String> {
        await("login") { LoginDomainState.SUCCESS in states }
        var names: List<String>? = null
        // names stays null until the live data answers; an empty profile list still counts as
        // answered and ends the wait below.
        model.getProfilesLiveData().observeForever { names = it?.map { p -> p.name } }
        model.loadProfiles()
        await("profiles") { names != null }
        return names!!
    }

    @Test
    fun linkCodeLogin() {
        open()
        // Only the latest state counts here, because the theme step has already put earlier states
        // in the history.
        await("credential choice") { states.last() is LoginDomainState.CREDENTIALS_TYPE_SELECTION }
        model.selectPinCodeType()
        model.submitBtn(ApplicationProvider.getApplicationContext(), linkCode = "222222")
        // The link code names the family account, whose terms are still to be accepted.
        await("terms") { states.last() is LoginDomainState.TOA }
        model.submitToa()
        assertEquals(listOf("Family"), profilesAfterLogin())
    }

    @Test
    fun providerIdLogin() {
        // With this extra answer, the flow after the theme asks for a provider id instead of a
        // credential type.
        open("isNoraGo" to true)
        await("provider id") { states.last() is LoginDomainState.PROVIDER }
        model.submitBtn(ApplicationProvider.getApplicationContext(), pid = "PID-1001")
        assertEquals(listOf("Demo", "Kids"), profilesAfterLogin())
    }
}
